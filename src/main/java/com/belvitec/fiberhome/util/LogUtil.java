/*
 * Thin wrappers over android.util.Log that all check isDebug first, so setting it to false
 * silences every method here.
 */
package com.belvitec.fiberhome.util;

import android.content.Context;
import android.util.Log;

public class LogUtil {
    public static boolean isDebug = true;
    private static final String TAG = "belvitec";

    public static void v(String msg) {
        // String.valueOf turns a null message into the text "null".
        if (isDebug) Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        if (isDebug) Log.d(TAG, String.valueOf(msg));
    }

    /**
     * Alias of d; error below is likewise an alias of e.
     */
    public static void debug(String msg) {
        d(msg);
    }

    public static void i(String msg) {
        if (isDebug) Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, String.valueOf(msg));
    }

    /**
     * The context's simple class name becomes the tag; a null context falls back to the shared
     * TAG.
     */
    public static void i(Context context, String msg) {
        i(context == null ? TAG : context.getClass().getSimpleName(), msg);
    }

    public static void e(String msg) {
        if (isDebug) Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        e(msg);
    }
}

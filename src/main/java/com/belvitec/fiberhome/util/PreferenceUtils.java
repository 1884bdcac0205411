/*
 * Static wrappers over the app's default SharedPreferences. Each getter returns the stored value
 * or the caller's default. Each setter, and removeSpKey, opens a new editor and commits it
 * synchronously, so the change is written when the call returns.
 */
package com.belvitec.fiberhome.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    /**
     * Looked up on every call instead of cached, so any Context can be passed and this class keeps
     * no reference to it.
     */
    private static SharedPreferences sp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getPrefString(Context context, String key, String defaultValue) {
        return sp(context).getString(key, defaultValue);
    }

    public static void setPrefString(Context context, String key, String value) {
        // commit() blocks the calling thread until the write finishes, and the same holds for
        // every setter below.
        sp(context).edit().putString(key, value).commit();
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
        return sp(context).getBoolean(key, defaultValue);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Like the other getters, this throws ClassCastException if the key was stored with a
     * different type.
     */
    public static int getPrefInt(Context context, String key, int defaultValue) {
        return sp(context).getInt(key, defaultValue);
    }

    public static void setPrefInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }

    public static long getPrefLong(Context context, String key, long defaultValue) {
        return sp(context).getLong(key, defaultValue);
    }

    public static void setPrefLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).commit();
    }

    public static void removeSpKey(Context context, String key) {
        sp(context).edit().remove(key).commit();
    }
}

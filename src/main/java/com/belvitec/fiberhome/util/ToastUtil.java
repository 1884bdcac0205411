/*
 * Shows short toasts from any thread. Every overload ends in showShort(Context, String), which
 * uses the application context and posts to the main looper when called from another thread.
 */
package com.belvitec.fiberhome.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belvitec.fiberhome.base.MyApplication;

public class ToastUtil {
    public static void showShort(String message) {
        showShort(MyApplication.getApplication(), message);
    }

    public static void showShort(Context context, int resId) {
        // getString throws Resources.NotFoundException for an unknown id before any null check
        // runs.
        showShort(context, context.getString(resId));
    }

    /**
     * 可在任意线程调用，Toast总在主线程显示
     */
    public static void showShort(Context context, final String message) {
        if (message == null || context == null) {
            return;
        }
        // The application context keeps the toast from holding an Activity that may finish before
        // the toast disappears.
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}

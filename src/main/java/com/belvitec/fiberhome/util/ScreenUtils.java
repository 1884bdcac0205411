/*
 * Reads the screen size in pixels from the display metrics, and the status bar height from the
 * system dimension resource.
 */
package com.belvitec.fiberhome.util;

import android.app.Activity;
import android.content.Context;

public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度
     */
    public static int getStatusHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform defines no status_bar_height, because getIdentifier returns
        // 0 for unknown names.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}

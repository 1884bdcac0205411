/*
 * Keeps an unread count for the launcher icon badge in preferences and broadcasts it. addCnt adds
 * one and clearCnt resets the count to 0. Each then sends the new value in a BADGE_COUNT_UPDATE
 * broadcast naming the app's launch activity.
 */
package com.belvitec.fiberhome.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标（未读消息数）
 */
public class SuperscriptUtils {
    private static final String KEY_CNT = "pref_superscript_cnt";

    public static void addCnt(Context context) {
        // Starts from 0 when nothing is stored, so the first call shows 1.
        int cnt = PreferenceUtils.getPrefInt(context, KEY_CNT, 0) + 1;
        PreferenceUtils.setPrefInt(context, KEY_CNT, cnt);
        sendBadge(context, cnt);
    }

    public static void clearCnt(Context context) {
        PreferenceUtils.setPrefInt(context, KEY_CNT, 0);
        sendBadge(context, 0);
    }

    private static void sendBadge(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        // Without a launch activity there is no component to name, so no broadcast is sent. The
        // stored count is still updated.
        if (component == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }
}

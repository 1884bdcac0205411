/*
 * Posts status-bar notifications for pushes and removes them by id. showNotification picks a
 * target screen from messagetype and type and posts only when one matches, while showNotification2
 * always opens the system tab of MyMessageActivity. Both parse pushBean.id as an int for the
 * notification id, so it must be decimal integer text or parseInt throws NumberFormatException.
 */
package com.belvitec.fiberhome.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.model.PushBean;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;
import com.belvitec.fiberhome.moudle.mainpage.department.DepartmentActivity;
import com.belvitec.fiberhome.moudle.me.MyMessageActivity;
import com.belvitec.fiberhome.moudle.zixun.PhotoActivity222;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NotificationUtil {

    /**
     * Reassigned on each showNotification call; the other methods fetch their own manager.
     */
    private static NotificationManager mNotificationManager;

    /**
     * Ids passed to showNotification, appended in order with duplicates kept.
     */
    private static List<String> idList = new ArrayList<String>();


    /**
     * The id must parse as an int and match the id used when the notification was posted.
     */
    public static void cancelNotification(String id) {
        NotificationManager mNotificationManager = (NotificationManager) MyApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(Integer.parseInt(id));
    }

    public static void showNotification(PushBean pushBean) {
        Context context = MyApplication.getApplication();
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 设置在状态栏显示的通知提示信息
        CharSequence tickerText = pushBean.notifytitle;
        long when = System.currentTimeMillis();

        // 创建通知，我们以最经典的方式来创建一个当通知到来时状态栏的显示
        if (pushBean.messagetype == 16 || pushBean.messagetype == 17 || pushBean.messagetype == 20)
        {
            // For these three types, the id is replaced by a random value from 0 to 88887 so each
            // push gets its own notification instead of replacing one with the same id. The bean
            // is changed in place, so callers see the new id afterwards.
            pushBean.id = "" + new Random().nextInt(88888); //每次生成新的通知
        }
        idList.add(pushBean.id);
        Notification notification = new Notification(R.drawable.ic_launcher, tickerText, when);
        // Auto-cancel removes the notification when tapped; DEFAULT_ALL uses the default sound,
        // vibration and lights.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;

        Intent i = null;
        Bundle bundle2 = new Bundle();
        // messagetype 1 with type 4 opens DepartmentActivity, with type 2 opens PhotoActivity222
        // at position 0, and with other types opens InfoDetailActivity. messagetype 2 opens
        // ActivityDetailInfoActivity. Any other messagetype leaves i null.
        if (pushBean.messagetype == 1) {
            if (pushBean.type == 4) {
                i = new Intent(context, DepartmentActivity.class);
                bundle2.putString("objectId", pushBean.id);
            } else if (pushBean.type == 2) { //图集
                i = new Intent(context, PhotoActivity222.class);
                bundle2.putString("newsId", pushBean.id);
                bundle2.putInt("position", 0);
                bundle2.putBoolean("share", pushBean.isshare);
            } else {
                i = new Intent(context, InfoDetailActivity.class);
                bundle2.putString("newsId", pushBean.id);
                bundle2.putString("categoryid", pushBean.categoryid);
                bundle2.putBoolean("isAtlas", pushBean.isAtlas);
                bundle2.putInt("type", pushBean.type);
            }
        } else if (pushBean.messagetype == 2) {
            i = new Intent(context, ActivityDetailInfoActivity.class);
            bundle2.putString("activityId", pushBean.id);
            bundle2.putString("typeid", pushBean.actType);
        }

        // With no matching route, the notification is built but not posted. The PendingIntent
        // request code is the id, so each id keeps its own intent, and FLAG_UPDATE_CURRENT
        // refreshes the extras when an id repeats.
        if (i != null) {
            i.putExtras(bundle2);
            // NEW_TASK is needed because the activity is started from the application context.
            // CLEAR_TOP drops activities above an existing instance of the target.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // 定义下拉通知栏时要启动的内容
            PendingIntent contentIntent = PendingIntent.getActivity(context, Integer.parseInt(pushBean.id), i, PendingIntent.FLAG_UPDATE_CURRENT);
            // 定义下拉通知栏时要展现的内容信息
            notification.setLatestEventInfo(context, pushBean.notifytitle, pushBean.notifycontent, contentIntent);
            // 用mNotificationManager的notify方法通知用户生成标题栏消息通知
            mNotificationManager.notify(Integer.parseInt(pushBean.id), notification);
        }
    }

    @SuppressWarnings("deprecation")
    public static void showNotification2(PushBean pushBean) {
        Context context = MyApplication.getApplication();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 设置在状态栏显示的通知提示信息
        CharSequence tickerText;
        // An empty or null title falls back to the fixed ticker text.
        if (TextUtils.isEmpty(pushBean.title)) {
            tickerText = (CharSequence) "系统通知";
        } else {
            tickerText = (CharSequence) pushBean.title;
        }
        long when = System.currentTimeMillis();

        // 创建通知，我们以最经典的方式来创建一个当通知到来时状态栏的显示
        Notification notification = new Notification(R.drawable.ic_launcher, tickerText, when);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;

        // 定义当用户选中通知时，所启动的Activity内容
        Bundle bundle = new Bundle();
        // The target and extras are always the same, so one PendingIntent with request code 0
        // serves every call. The notification id still comes from pushBean.id, so different ids
        // show side by side.
        Intent i = new Intent(context, MyMessageActivity.class);
        bundle.putString("type", "system");
        i.putExtras(bundle);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // 定义下拉通知栏时要启动的内容
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // 定义下拉通知栏时要展现的内容信息
        notification.setLatestEventInfo(context, tickerText, pushBean.notifycontent, contentIntent);
        // 用mNotificationManager的notify方法通知用户生成标题栏消息通知
        mNotificationManager.notify(Integer.parseInt(pushBean.id), notification);
    }
}

/*
 * Builds and posts Android status-bar notifications for incoming pushes: general content pushes,
 * system messages, group chat messages, contact events and family-link changes. Every method that
 * posts a notification first returns when there is no user or the user is offline. It then gets a
 * builder from notificationBuilder, which uses the shared lastSoundTime to let sound or vibration
 * through at most once per NOTIFICATION_INTERVAL. It wraps an Intent for the target screen in a
 * PendingIntent and posts it. Non-chat notifications use the parsed push id as both request code
 * and notification id, while chat notifications get a per-group id from notifyIds, which
 * removeNotification later uses to cancel one group's entry.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat.msgread;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;

import com.belvitec.R;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.http.response.UserInfo;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.model.PushBean;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.WebViewActivity;
import com.belvitec.fiberhome.moudle.activity.PhotoActivity555;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.belvitec.fiberhome.moudle.contacts.FamilyActivity;
import com.belvitec.fiberhome.moudle.contacts.NewContactsActivity;
import com.belvitec.fiberhome.moudle.magazine.NewMagazineDetailActivity;
import com.belvitec.fiberhome.moudle.mainpage.InfoActivity;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;
import com.belvitec.fiberhome.moudle.mainpage.department.DepartmentActivity;
import com.belvitec.fiberhome.moudle.me.MyMessage2Activity;
import com.belvitec.fiberhome.moudle.order.OrderDetailInfoActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.register_login.NewLoginActivity;
import com.belvitec.fiberhome.moudle.shop.ShopActivity;
import com.belvitec.fiberhome.moudle.zixun.OnlyAtlasActivity;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.SuperscriptUtils;

import de.greenrobot.event.EventBus;

import java.util.Random;

/**
 * 弹窗通知类
 */
public class NotificationCenter {
    /**
     * Maps a chat group id to the notification id given to that group. It is filled only by
     * getNotifyId and read by removeNotification. Stored ids start at 1, so the lookup default 0
     * means the group has no entry.
     */
    private static LongSparseArray<Integer> notifyIds = new LongSparseArray<Integer>();

    public static void cancelNotification(String id) {
        // Cancels whatever was posted under the parsed number, which matches the ids that the
        // push-id-based methods below pass to notify.
        NotificationManager mNotificationManager = (NotificationManager) MyApplication.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(BaseUtils.safeParseInt(id));
    }

    /**
     * 一般通知
     *
     * @param pushBean
     */
    @SuppressLint("NewApi")
    public static void showNormalNotification(PushBean pushBean) {
        // Content pushes are dropped when the "toggle_zixun" preference is off. The preference
        // defaults to on when never set.
        if (!PreferenceUtils.getPrefBoolean(MyApplication.getApplication(), "toggle_zixun", true)) {
            return;
        }
        // Checked after the preference, so an offline or missing user never gets a content
        // notification whatever the toggle says.
        if(MyApplication.getApplication().getUserInfo()==null||!MyApplication.getApplication().getUserInfo().isOnLine){
            return;
        }
        Context context = MyApplication.getApplication();
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String tickerText = pushBean.notifytitle;
        // Coupon and points pushes (16, 17, 20) get a random id from 0 to 88887. This gives each
        // one its own notification slot and request code, so a later one does not usually replace
        // an earlier one. The replacement happens before the branches below read pushBean.id.
        if (pushBean.messagetype == 16 || pushBean.messagetype == 17 || pushBean.messagetype == 20) {
            pushBean.id = "" + new Random().nextInt(88888);
        }
        // Level 0 means that, when the throttle allows an alert, the builder starts from
        // DEFAULT_ALL.
        NotificationCompat.Builder builder = notificationBuilder(tickerText, 0);
        builder.setAutoCancel(true);
        setPushVoice(context, builder);
        Intent intent = null;
        Bundle bundle = new Bundle();
        // messagetype picks the target screen, and for messagetype 1 the type field picks further.
        // Any combination not matched here leaves intent null, and nothing is posted.
        if (pushBean.messagetype == 1) {
            if (pushBean.type == 4) {//点击通知自动进入单位页
                intent = new Intent(context, DepartmentActivity.class);
                bundle.putString("objectId", pushBean.id);
            } else if (pushBean.type == 2 && pushBean.isAtlas) {//图集
                intent = new Intent(context, OnlyAtlasActivity.class);
                bundle.putBoolean("isOpenFromTuJi", true);
                bundle.putString("newsId", pushBean.id);
                bundle.putInt("position", 0);
            } else {//资讯消息
                intent = new Intent(context, InfoDetailActivity.class);
                bundle.putString("newsId", pushBean.id);
                bundle.putString("categoryid", pushBean.categoryid);
                bundle.putBoolean("isAtlas", pushBean.isAtlas);
                bundle.putInt("type", pushBean.type);
            }
        } else if (pushBean.messagetype == 2) {//活动消息
            // Both activity screens receive the same activityId and typeid extras. Only an actType
            // of "7" switches the target to the order detail screen.
            bundle.putString("activityId", pushBean.id);
            bundle.putString("typeid", pushBean.actType);
            if (pushBean.actType.equals("7")) {
                intent = new Intent(context, OrderDetailInfoActivity.class);
            } else {
                intent = new Intent(context, ActivityDetailInfoActivity.class);
            }
        } else if (pushBean.messagetype == 5) {//登录状态消息
            // 判断用户登录状态
            UserInfo currUser = MyApplication.getApplication().getUserInfo();
            if (currUser != null && currUser.isOnLine) {
                Log.e("NotificationCenter", "用户登录跳转");
                intent = new Intent(context, MainActivity.class);
            } else {
                intent = new Intent(context, NewLoginActivity.class);
            }
            // The "init" extra goes to whichever of the main or login screens is chosen.
            String init = "init";
            bundle.putString("init", init);
        } else if (pushBean.messagetype == 16) {//机票优惠券
            // Type 8 opens the order list through InfoActivity with type 2. Type 7 opens the push
            // url without a title bar. Any other type leaves intent null.
            if (pushBean.type == 8) {
                bundle.putInt("type", 2);
                bundle.putString("title", "我的订单");
                intent = new Intent(context, InfoActivity.class);
            } else if (pushBean.type == 7) {
                bundle.putString("url", pushBean.url);
                bundle.putBoolean("isFiberhome", true);
                bundle.putBoolean("showTitle", false);
                intent = new Intent(context, WebViewActivity.class);
            }
        } else if (pushBean.messagetype == 17) {//酒店优惠券
            // Both hotel coupon types open the push url in the web view. Only type 7 also hides
            // the title bar.
            if (pushBean.type == 8 || pushBean.type == 7) {
                bundle.putString("url", pushBean.url);
                bundle.putBoolean("isFiberhome", true);
                if (pushBean.type == 7) {
                    bundle.putBoolean("showTitle", false);
                }
                intent = new Intent(context, WebViewActivity.class);
            }
        } else if (pushBean.messagetype == 20) {//积分兑换批量发码通知
            bundle.putString("title", "积分兑换");
            intent = new Intent(context, ShopActivity.class);
        } else if (pushBean.messagetype == 21) {//SOSO杂志
            bundle.putString("id", pushBean.id);
            bundle.putString("columnid", pushBean.columnid);
            intent = new Intent(context, NewMagazineDetailActivity.class);
        }
        // A notification is posted only when a branch chose a target. For example, messagetype 16
        // with type 3 reaches here with intent null and shows nothing.
        if (intent != null) {
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The same parsed id serves as the PendingIntent request code and the notification id.
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with that code, so tapping
            // opens the newest extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, BaseUtils.safeParseInt(pushBean.id), intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(contentIntent);
            builder.setContentTitle(pushBean.notifytitle);
            builder.setContentText(pushBean.notifycontent);
            mNotificationManager.notify(BaseUtils.safeParseInt(pushBean.id), builder.build());
        }
    }

    /**
     * 系统通知
     *
     * @param pushBean
     */
    @SuppressLint("NewApi")
    public static void showSystemNotification(PushBean pushBean) {
        // System notifications check only the login state, with no preference toggle.
        if(MyApplication.getApplication().getUserInfo()==null||!MyApplication.getApplication().getUserInfo().isOnLine){
            return;
        }
        Context context = MyApplication.getApplication();
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String tickerText = pushBean.title;
        // An empty or null title falls back to a fixed label, which is used both as the ticker and
        // as the content title.
        if (TextUtils.isEmpty(tickerText)) {
            tickerText = "系统通知";
        }
        NotificationCompat.Builder builder = notificationBuilder(tickerText, 0);
        builder.setAutoCancel(true);
        setPushVoice(context, builder);
        Bundle bundle = new Bundle();
        // Every system notification opens the message list with type "system", whatever the push
        // carries.
        Intent intent = new Intent(context, MyMessage2Activity.class);
        bundle.putString("type", "system");
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, BaseUtils.safeParseInt(pushBean.id), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle(tickerText);
        builder.setContentText(pushBean.notifycontent);
        mNotificationManager.notify(BaseUtils.safeParseInt(pushBean.id), builder.build());
    }

    /**
     * Returns the id already stored for the group or assigns size()+1. For example, group 1001
     * gets 1, then group 2002 gets 2, and group 1001 again gets 1. Entries are never removed in
     * this class, so each distinct group keeps its own id for the life of the process.
     */
    private static int getNotifyId(long groupId) {
        int id = notifyIds.get(groupId, 0);
        if (id == 0) {
            id = notifyIds.size() + 1;
            notifyIds.put(groupId, id);
        }
        return id;
    }

    /**
     * 消息通知
     *
     * @param pushBean
     * @param group
     * @param action
     */
    @SuppressLint("NewApi")
    public static void showMsgNotification(PushBean pushBean, QuanZiGroup group, String action) {
        if(MyApplication.getApplication().getUserInfo()==null||!MyApplication.getApplication().getUserInfo().isOnLine){
            // Chat messages are not announced for a missing or logged-out user.
            LogUtil.d("用户本地离线[退出登录]或者不存在 不显示通知了");
            return;
        }
        // The "toggle_new_msg" preference switches off all chat notifications. It defaults to on.
        if (!PreferenceUtils.getPrefBoolean(MyApplication.getApplication(), "toggle_new_msg", true)) {
            return;
        }
        //锁屏推送的消息
        if (pushBean.contenttype == 6) {
            // Lock-screen pushes (contenttype 6) follow SETTING_SIGN. A value of 2 suppresses them
            // always, and 3 suppresses them whenever isInDate("20:00", "07:30") is true. The
            // default 1, or any other value, lets them through.
            switch (PreferenceUtils.getPrefInt(MyApplication.getApplication(), "SETTING_SIGN", 1)) {
                case 2://终生关闭
                    return;
                case 3://白天关闭
                    if (BaseUtils.isInDate("20:00", "07:30")) {
                        return;
                    }
                    break;
            }
        }
        // level is 0 when no activity is tracked, 1 for any other screen, 2 for a chat with a
        // different group and 4 for a paused chat. notificationBuilder only tells 0 apart from
        // non-zero: 0 selects DEFAULT_ALL, and anything else selects DEFAULT_SOUND.
        int level = 0;
        if (ActivityCollector.size() == 0) {
            level = 0;//两个都提示
        } else {
            Activity act = ActivityCollector.getTop();
            // While the photo screen is on top, no chat notification is shown at all.
            if (act instanceof PhotoActivity555) {
                return;
            }
            if (act instanceof ChatActivity) {
                ChatActivity actChat = (ChatActivity) act;
                if (!actChat.isPause()) {
                    int groupId;
                    try {
                        // If the open chat's group id is not numeric, it cannot be compared, so
                        // the notification is dropped.
                        groupId = Integer.parseInt(actChat.getGroupId());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return;
                    }
                    // A resumed chat on the same group already shows the message, so nothing is
                    // posted.
                    if (groupId == group.getGroupId()) {//只要在同一个聊天室，就不显示
                        return;
                    } else {
                        level = 2;
                    }
                } else {
                    level = 4;
                }
            } else {
                level = 1;//响铃
            }
        }

        //免打扰的群组是否有at消息
        boolean isAt = false;
        // The group's last message content is parsed from JSON, and type 3 marks an @ mention. Any
        // parse failure is swallowed, leaving isAt false.
        try {
            QuanZiController.MessageContentInfo lastMCI = GsonUtils
                    .fromJson(group.getLastMessageContentInfo(), QuanZiController.MessageContentInfo.class);
            if (lastMCI != null && 3 == lastMCI.type) {//at消息
                isAt = true;
                LogUtil.e("at我的通知消息");
            }
        } catch (Exception e) {
        }

        // A do-not-disturb group still notifies when its last message is an @ mention.
        if (isAt || !group.isDonotDisturb()) {//非免打扰，或者免打扰但是有at消息
            Context context = MyApplication.getApplication();
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // The text is built in order. For example, with an @ mention, 3 unread messages and
            // sender "A", it becomes "[有人@我][3条]A:" followed by the brief message. An unread count
            // of 1 or less adds no count.
            String detailInfo = "";
            if (isAt) {
                detailInfo += "[有人@我]";
            }
            if (group.getUnread() > 1) {
                detailInfo += "[" + group.getUnread() + "条]";
            }
            // The sender prefix is left out for group types 4 and 6, or when the sender name is
            // empty.
            if (group.getType() != 4 && !TextUtils.isEmpty(group.getLastUserName())
                    && group.getType() != 6) {//6是抽奖消息
                detailInfo += group.getLastUserName() + ":";
            }
            detailInfo += Response078.Chat.getChatBriefMessage(group.getLastMessageType(), group.getLastMessageContent());

            NotificationCompat.Builder builder = notificationBuilder(detailInfo, level);
            builder.setAutoCancel(true);
            // The tap intent opens the chat for this group and passes its lucky-draw flag.
            Intent notificationIntent = ChatActivity.makeChatIntent(context, group.getGroupId(), group.isLuckyDraw());
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //点击打开对应群消息
            int notifyId = getNotifyId(group.getGroupId());
            // The per-group id is both request code and notification id. A new message in the same
            // group therefore replaces that group's earlier notification and its PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId,
                    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            //显示消息详情标记
            if (PreferenceUtils.getPrefBoolean(context, "toggle_new_msg_detail", true)) {
                // With details on, the full text is shown, titled with the creator name or a fixed
                // fallback when that name is empty.
                builder.setContentText(detailInfo);
                builder.setContentTitle(TextUtils.isEmpty(group.getCreateName()) ? "悠趣圈" : group.getCreateName());
            } else {//不显示消息详情
                // This return comes after getNotifyId, so the group keeps its assigned id even
                // though nothing is posted.
                if (group.getUnread() <= 0) {
                    return;//过滤掉未读为0的(没有新消息)
                }
                builder.setContentText("您收到了" + group.getUnread() + "条消息");
                builder.setContentTitle("悠趣");
            }
            builder.setContentIntent(contentIntent);
            // Only this posting path increments the badge count through SuperscriptUtils.
            mNotificationManager.notify(notifyId, builder.build());
            SuperscriptUtils.addCnt(context);
        }
    }

    public static void removeNotification(long groupId) {
        NotificationManager mNotificationManager = (NotificationManager) MyApplication.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A group with a stored id has only its own notification cancelled. An unknown group
        // cancels every notification from the app, including non-chat ones.
        int id = notifyIds.get(groupId, 0);
        if (id == 0) {
            mNotificationManager.cancelAll();
        } else {
            mNotificationManager.cancel(id);
        }
    }

    public static void removeAllNotification() {
        Context context = MyApplication.getApplication();
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears all notifications and resets the badge count together, so the two stay in step.
        mNotificationManager.cancelAll();
        SuperscriptUtils.clearCnt(context);
    }

    /* 上次响铃时间 */
    private static long lastSoundTime;

    private static NotificationCompat.Builder notificationBuilder(String text, int level) {
        // Throttles alerts across all notification kinds. For example, with lastSoundTime at 0, a
        // call at t alerts and stores t, a call at t+3000 gets defaults 0 because 3000 is not over
        // 5000, and a call at t+6000 alerts again.
        long when = System.currentTimeMillis();
        long timeInterval = when - lastSoundTime;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getContext());
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(when);
        if (timeInterval > NOTIFICATION_INTERVAL) {
            if (level == 0) {
                builder.setDefaults(Notification.DEFAULT_ALL);
            } else {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }
            setPushVoice(MyApplication.getContext(), builder);
            lastSoundTime = when;
        } else {
            builder.setDefaults(0);//不提示
        }

        return builder;
    }

    /**
     * @param context
     * @param builder 声音 ，震动
     */
    private static void setPushVoice(Context context, NotificationCompat.Builder builder) {
        // Each setDefaults call replaces the previous flags, so the last matching check wins. Both
        // toggles on gives sound, vibration and lights, voice only gives sound and lights,
        // vibration only gives vibration and lights, and both off gives 0. Both toggles default to
        // on.
        if (PreferenceUtils.getPrefBoolean(context, "toggle_voice", true)) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS); // 声音加闪光
        }
        if (PreferenceUtils.getPrefBoolean(context, "toggle_vibration", true)) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS); // 振动加闪光
        }
        if (PreferenceUtils.getPrefBoolean(context, "toggle_voice", true) && PreferenceUtils.getPrefBoolean(context, "toggle_vibration", true)) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS); // 声音加振动加闪光
        }
        if (!PreferenceUtils.getPrefBoolean(context, "toggle_voice", true) && !PreferenceUtils.getPrefBoolean(context, "toggle_vibration", true)) {
            builder.setDefaults(0); // 不提示
        }
    }

    /**
     * 处理通讯录推送
     *
     * @param pushBean
     */
    public static void showContactNotification(PushBean pushBean) {
        if(MyApplication.getApplication().getUserInfo()==null||!MyApplication.getApplication().getUserInfo().isOnLine){
            LogUtil.d("用户本地离线[退出登录]或者不存在 不显示通知了");
            return;
        }
        Context context = MyApplication.getContext();
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The push content serves as both ticker and title here, and no content text is set.
        NotificationCompat.Builder builder = notificationBuilder(pushBean.notifycontent, 0);
        builder.setAutoCancel(true);
        setPushVoice(context, builder);
        // The tap intent carries no extras. The request code and notification id come from the
        // push id as in the other methods.
        Intent intent = new Intent(context, NewContactsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, BaseUtils.safeParseInt(pushBean.id), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle(pushBean.notifycontent);
        mNotificationManager.notify(BaseUtils.safeParseInt(pushBean.id), builder.build());
        //设置推送 红点显示
        if (pushBean.messagetype == 12 || pushBean.messagetype == 14) {
            PreferenceUtils.setPrefInt(context, "pref_new_contact", 1);
            EventBus.getDefault().post(new Event.RedDotEvent(1));
        }
    }

    /**
     * 处理被设置为家人
     *
     * @param pushBean
     */
    public static void showFamilyNotification(PushBean pushBean) {
        if (MyApplication.getApplication().getUserInfo() == null || !MyApplication.getApplication().getUserInfo().isOnLine) {
            return;
        }
        Context context = MyApplication.getApplication();
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String tickerText = "悠趣";
        NotificationCompat.Builder builder = notificationBuilder(tickerText, 0);
        builder.setAutoCancel(true);
        setPushVoice(context, builder);
        Bundle bundle = new Bundle();
        // The inviting user's name goes to the family screen as "name" and is also embedded in the
        // fixed message text.
        bundle.putString("name", pushBean.username);
        Intent intent = new Intent(context, FamilyActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, BaseUtils.safeParseInt(pushBean.id), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle("悠趣");
        builder.setContentText(pushBean.username + "将您设置为家人了，您可以在个人中心里的多企业登录中切换登录，查看他的企业信息哦！");
        mNotificationManager.notify(BaseUtils.safeParseInt(pushBean.id), builder.build());
    }

    /**
     * 处理被解除家人关系的
     *
     * @param pushBean
     */
    public static void deleteFamilyNotification(PushBean pushBean) {
        if (MyApplication.getApplication().getUserInfo() == null || !MyApplication.getApplication().getUserInfo().isOnLine) {
            return;
        }
        Context context = MyApplication.getApplication();
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String tickerText = "悠趣";
        NotificationCompat.Builder builder = notificationBuilder(tickerText, 0);
        builder.setAutoCancel(true);
        setPushVoice(context, builder);
        Bundle bundle = new Bundle();
        // The "type" extra of 1 marks the removal case, while the set-as-family case passes a
        // "name" extra instead.
        bundle.putInt("type", 1);
        Intent intent = new Intent(context, FamilyActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, BaseUtils.safeParseInt(pushBean.id), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle("悠趣");
        builder.setContentText("您的账号已被解除家人关系，请切换其他企业进行登录");
        mNotificationManager.notify(BaseUtils.safeParseInt(pushBean.id), builder.build());
    }

    /**
     * This is the minimum gap in milliseconds between alerting notifications. notificationBuilder
     * compares it against the time elapsed since lastSoundTime.
     */
    static final long NOTIFICATION_INTERVAL = 5000;
}

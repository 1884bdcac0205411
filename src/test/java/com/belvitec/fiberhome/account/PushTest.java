/*
 * Feeds broadcasts to PushReceiver after a login and checks what the app does with them. A
 * broadcast with a clientid ends up in the regId preference. A broadcast with a payload carries
 * JSON as bytes, and its messagetype decides the outcome. A friend request (12) is notified after
 * the dispatcher's delay and counted in pref_new_contact. A news item (1) is notified at once,
 * with a tap intent for the article.
 */
package com.belvitec.fiberhome.account;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.base.PushReceiver;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;
import com.belvitec.fiberhome.util.PreferenceUtils;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A15: a Getui broadcast (com.igexin.sdk.action.belvitec) through PushReceiver and PushDataProcessor. */
public class PushTest extends AccountTestCase {

    /** What the system does with the Getui SDK's broadcast: hands it to the receiver the manifest declares for it. */
    private static void getui(Intent extras) {
        // The action string is set here on the given intent, so callers pass only the extras.
        new PushReceiver().onReceive(MyApplication.getContext(), extras.setAction("com.igexin.sdk.action.belvitec"));
    }

    @Test
    public void clientIdIsKeptAndAFriendRequestIsNotified() {
        loginAs("13800000001", "123456");
        getui(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-42"));
        // The client id reaches the preferences after onReceive returns, hence waitFor.
        waitFor(() -> "cid-42".equals(PreferenceUtils.getPrefString(MyApplication.getContext(), "regId", null)));

        String payload = "{\"messagetype\":12,\"id\":\"77\",\"userid\":10002,\"username\":\"李四\","
                + "\"mobile\":\"13800000002\",\"notifycontent\":\"李四请求添加你为好友\"}";
        getui(new Intent().putExtra("action", 10001).putExtra("taskid", "t1").putExtra("messageid", "m1")
                .putExtra("payload", payload.getBytes()));
        NotificationManager nm = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        clockStep = Duration.ofMillis(100); // the dispatcher waits 500 ms on the app clock
        // The notification id comes from the payload's id, so "77" is looked up as 77.
        waitFor(() -> shadowOf(nm).getNotification(77) != null);
        Notification n = shadowOf(nm).getNotification(77);
        assertEquals("李四请求添加你为好友", n.extras.getString(Notification.EXTRA_TITLE));
        // The new-contact counter, 0 before, reads 1 after this one request.
        assertEquals(1, PreferenceUtils.getPrefInt(MyApplication.getContext(), "pref_new_contact", 0));
    }

    @Test
    public void aNewsPushIsNotifiedAndOpensTheArticle() {
        loginAs("13800000001", "123456");
        String payload = "{\"messagetype\":1,\"type\":1,\"id\":\"101\",\"notifytitle\":\"悠趣资讯\","
                + "\"notifycontent\":\"悠趣科技发布年度新品\"}";
        getui(new Intent().putExtra("action", 10001).putExtra("taskid", "t2").putExtra("messageid", "m2")
                .putExtra("payload", payload.getBytes()));
        NotificationManager nm = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // No wait here: the news notification must already exist when onReceive returns.
        Notification n = shadowOf(nm).getNotification(101);
        assertEquals("悠趣科技发布年度新品", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(InfoDetailActivity.class.getName(), open.getComponent().getClassName());
        // Tapping must open InfoDetailActivity with the payload's id, "101", as newsId.
        assertEquals("101", open.getStringExtra("newsId"));
    }
}

/*
 * Checks the "my messages" screens. Both lists are reached from the "me" tab, and a separate
 * two-tab screen is opened from a system notification. Each test waits for expected texts and then
 * checks which kinds of message each list does and does not show. It extends AppTestCase rather
 * than PeopleTestCase, so the looper-idling cleanup after each test is not inherited. Its helpers
 * come in through a static import instead.
 */
package com.belvitec.fiberhome.people;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.me.MyMessageActivity;
import com.belvitec.fiberhome.moudle.me.MyMessageChooseActivity;
import com.belvitec.fiberhome.moudle.me.MyMessage2Activity;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import com.belvitec.fiberhome.model.PushBean;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static com.belvitec.fiberhome.people.PeopleTestCase.*;
import static backend.BackendServer.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** (Not a PeopleTestCase: its @After idles the looper, which never empties while ultra-ptr runs.) */
/** P10 my messages: system notices and replies from the "me" tab, and deleting one by its swipe button. */
public class MyMessageTest extends com.belvitec.fiberhome.AppTestCase {

    @Test
    public void systemNoticesAreListedAndOneIsDeleted() {
        MyMessageChooseActivity choose = open(MyMessageChooseActivity.class, MeTest.meEntry("13800000001", "123456", R.id.lay_my_message));
        choose.findViewById(R.id.lay_system).performClick();
        final MyMessageActivity list = next(MyMessageActivity.class);
        waitForText(list, "您的积分已到账");
        assertTrue(texts(list).contains("欢迎使用悠趣"));
        // The system list must not include reply messages.
        assertFalse(texts(list).contains("回复了你的评论：说得好"));

        // item_right is the row's swipe action button, and it opens a delete dialog.
        rowOf(list, "您的积分已到账").findViewById(R.id.item_right).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(list).contains("您的积分已到账");
            }
        });
        // Message 2 is expected to be the deleted notice, so its record must be gone from the
        // store.
        assertEquals(null, server.store().byId("messages", 2));
        assertTrue(texts(list).contains("欢迎使用悠趣"));
    }

    @Test
    public void repliesToMeAreListed() {
        MyMessageChooseActivity choose = open(MyMessageChooseActivity.class, MeTest.meEntry("13800000001", "123456", R.id.lay_my_message));
        choose.findViewById(R.id.lay_reply).performClick();
        MyMessageActivity list = next(MyMessageActivity.class);
        waitForText(list, "回复了你的评论：说得好");
        assertTrue(texts(list).contains("李华"));
        assertFalse(texts(list).contains("欢迎使用悠趣"));
    }

    @Test
    public void systemNotificationOpensNoticesAndRepliesInTabs() {
        loginAs("13800000001", "123456");
        PushBean push = new PushBean();
        // The notification is expected to be posted under id 7, the push's id, which is how it is
        // fetched below.
        push.id = "7";
        push.notifycontent = "您的积分已到账";
        NotificationCenter.showSystemNotification(push);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(7);
        // Opens the screen with the notification's saved content intent, as tapping the
        // notification would.
        final MyMessage2Activity messages = open(MyMessage2Activity.class, shadowOf(shown.contentIntent).getSavedIntent());

        // the system tab (APP066) and the replies tab (APP141), each listing its own kind
        final List<Fragment> tabs = messages.getSupportFragmentManager().getFragments();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tab(tabs.get(0)).contains("您的积分已到账") && tab(tabs.get(1)).contains("回复了你的评论：说得好");
            }
        });
        assertTrue(tab(tabs.get(0)).contains("欢迎使用悠趣"));
        assertFalse(tab(tabs.get(0)).contains("@了你：周末一起打球"));
        assertTrue(tab(tabs.get(1)).contains("@了你：周末一起打球"));
        assertFalse(tab(tabs.get(1)).contains("欢迎使用悠趣"));
    }

    /** Has 35 system notices, taps "点击加载更多" until all are loaded; each notice is listed once. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h6000dp") // a tall phone: all 35 rows fit on the screen
    public void loadMoreListsEveryNoticeOnce() {
        // Adds 33 notices, 10 through 42, with ids 110 to 142. Together with two seeded messages
        // they make the 35 the test expects.
        for (int i = 10; i <= 42; i++) {
            server.store().add("messages", obj("id", 100 + i, "userId", 10001, "kind", "system", "sender", "系统消息", "senderid", "0",
                    "content", "通知" + i, "createdate", "2017-07-01 10:" + i + ":00", "commenttypeid", "0", "targetid", "0"));
        }
        MyMessageChooseActivity choose = open(MyMessageChooseActivity.class, MeTest.meEntry("13800000001", "123456", R.id.lay_my_message));
        choose.findViewById(R.id.lay_system).performClick();
        final MyMessageActivity list = next(MyMessageActivity.class);
        // The list first shows notice 42, so the test waits for it before paging.
        waitForText(list, "通知42");
        // Stops after 8 rounds or once the "all loaded" text appears, whichever comes first.
        for (int round = 0; round < 8 && !texts(list).contains("数据加载完毕"); round++) {
            find(list.getWindow().getDecorView(), "点击加载更多").performClick();
            // Each page must finish loading before the next click, otherwise two requests could
            // overlap.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !texts(list).contains("正在加载");
                }
            });
        }
        List<String> shown = texts(list);
        for (int i = 10; i <= 42; i++) {
            // Each notice must appear exactly once, so a page loaded twice or a page skipped makes
            // the test fail.
            assertEquals("通知" + i + " in " + shown, 1, java.util.Collections.frequency(shown, "通知" + i));
        }
        assertEquals(1, java.util.Collections.frequency(shown, "欢迎使用悠趣"));
    }

    /**
     * Collects the visible texts of one tab's view with the same walk that the other helpers use.
     */
    static List<String> tab(Fragment f) {
        List<String> out = new ArrayList<>();
        collect(f.getView(), out);
        return out;
    }
}

package com.belvitec.fiberhome.people;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.me.MyMessageActivity;
import com.belvitec.fiberhome.moudle.me.MyMessageChooseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static com.belvitec.fiberhome.people.PeopleTestCase.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        assertFalse(texts(list).contains("回复了你的评论：说得好"));

        rowOf(list, "您的积分已到账").findViewById(R.id.item_right).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(list).contains("您的积分已到账");
            }
        });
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
}

/*
 * Drives the work-phone screens against the test server: the guide reached from the me tab, the
 * recent-calls list, a call's detail page, deleting by long press, a month with no free time left,
 * and a free call to a picked contact. Each test logs in or uses MeTest.meEntry, opens a screen,
 * waits for text the server feeds it, then checks the screen or the store records the app wrote.
 */
package com.belvitec.fiberhome.people;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.workphone.ContactPickActivity;
import com.belvitec.fiberhome.moudle.workphone.PhoneOutPageActivity;
import com.belvitec.fiberhome.moudle.workphone.WorkPhoneDetailActivity;
import com.google.gson.JsonObject;
import com.belvitec.fiberhome.moudle.workphone.WorkPhoneGuideActivity;
import com.belvitec.fiberhome.moudle.workphone.WorkPhoneListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Area 5 work phone (P12): the guide from the "me" tab, recent calls, a number's details, deleting. */
public class WorkPhoneTest extends PeopleTestCase {

    @Test
    public void guideShowsMinutesLeftAndTheMonthlyFreeTime() {
        // The guide is opened with the intent MeTest.meEntry builds for the lay_work_phone row of
        // the me tab.
        final WorkPhoneGuideActivity guide = open(WorkPhoneGuideActivity.class, MeTest.meEntry("13800000001", "123456", R.id.lay_work_phone));
        waitForText(guide, "免费商务电话(剩余100分钟）");
        // The monthly text is matched as a substring of the joined text list, so it is found even
        // when it sits inside a longer string.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(guide).toString().contains("每月自动获得100分钟通话时长");
            }
        });
    }

    @Test
    public void recentCallsOpenTheirDetailsAndAreDeleted() {
        loginAs("13800000001", "123456");
        final WorkPhoneListActivity calls = open(WorkPhoneListActivity.class, new Intent());
        // Rows show a name with a call count in full-width brackets; this wait covers the list
        // loading from the server.
        waitForText(calls, "刘师傅（1）");
        assertTrue(texts(calls).toString(), texts(calls).containsAll(java.util.Arrays.asList("李华（2）", "免费商务电话（剩余100分钟）")));

        // The arrow inside the row, not the row itself, is what opens the details.
        rowOf(calls, "李华（2）").findViewById(R.id.enter_arrow).performClick();
        WorkPhoneDetailActivity detail = next(WorkPhoneDetailActivity.class);
        // The detail page lists each call to the number with its duration and date.
        waitForText(detail, "3分20秒");
        assertTrue(texts(detail).toString(), texts(detail).containsAll(java.util.Arrays.asList("李华", "1分5秒", "2017-06-03", "2017-06-01")));

        // long press: delete the calls to this number (APP167)
        ListView list = (ListView) calls.findViewById(R.id.call_list);
        View row = rowOf(calls, "刘师傅（1）");
        // The long-click listener is called directly with the row's position, passed also as the
        // id.
        int pos = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, pos, pos);
        // Two dialogs in turn: the first offers 删除, the second asks to confirm; each click goes to
        // whichever dialog is latest at that moment.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Deletion is checked on both sides: the store holds no call to 13900001111 and
                // the row has left the screen.
                return server.store().find("calls", "to", "13900001111") == null && !texts(calls).contains("刘师傅（1）");
            }
        });
        // Calls to other numbers are untouched: both calls to 13800000002 remain.
        assertEquals(2, server.store().where("calls", "to", "13800000002").size());
    }

    @Test
    public void usedUpMonthDisablesTheFreeCall() {
        // This account has used up the month's free time, which the list reports below.
        loginAs("13800000003", "123456");
        final WorkPhoneListActivity calls = open(WorkPhoneListActivity.class, new Intent());
        waitForText(calls, "本月免费时长已用完");
        assertFalse(((TextView) calls.findViewById(R.id.call_btn)).isEnabled());
    }

    @Test
    public void freeCallIsPlacedToAPickedContact() {
        loginAs("13800000001", "123456");
        WorkPhoneListActivity calls = open(WorkPhoneListActivity.class, new Intent());
        waitForText(calls, "免费商务电话（剩余100分钟）");
        // The call button leads to the contact picker; choosing 周杰 there opens the outgoing-call
        // page.
        calls.findViewById(R.id.call_btn).performClick();
        ContactPickActivity pick = next(ContactPickActivity.class);
        waitForText(pick, "周杰");
        clickRow(pick, "周杰");
        PhoneOutPageActivity out = next(PhoneOutPageActivity.class);
        waitForText(out, "取消");
        // The call record the app created is looked up by the picked contact's calledId; it holds
        // the picked number, the caller's own number and the calling status.
        JsonObject call = server.store().find("calls", "calledId", "10501");
        assertEquals("13800000051", call.get("to").getAsString());
        assertEquals("13800000001", call.get("from").getAsString());
        assertEquals("calling", call.get("status").getAsString());
    }
}

/*
 * Checks the "my events" screen. The test seeds one ended event and two joins for user 10001,
 * opens the screen through MeTest.meEntry and checks that both events are listed. It then opens
 * one event and deletes the ended one through its long-press dialog. It extends AppTestCase, so it
 * uses PeopleTestCase's helpers through a static import without inheriting that class's per-test
 * setup.
 */
package com.belvitec.fiberhome.people;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.belvitec.fiberhome.moudle.me.MyActivityActivity2;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static backend.BackendServer.obj;
import static com.belvitec.fiberhome.people.PeopleTestCase.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** P16 my events: the events I joined (APP020), opening one, and deleting an ended one (APP021). */
public class MyEventsTest extends com.belvitec.fiberhome.AppTestCase {

    @Test
    public void joinedEventsAreListedOpenedAndAnEndedOneDeleted() {
        // Event 201 is added with the given times and status, and the list is expected to mark it
        // as ended.
        server.store().add("activities", obj("id", 201, "companyId", 1, "typeid", 1, "name", "去年的年会",
                "begintime", "2025-01-10 14:00:00", "endtime", "2025-01-10 18:00:00", "status", 1));
        server.store().add("activityJoins", obj("id", 2, "activityId", 201, "userId", 10001, "joindate", "2025-01-02 10:00:00"));
        // Event 101 is not added here, so this join depends on an event of that id, titled as the
        // test expects, already being in the store.
        server.store().add("activityJoins", obj("id", 3, "activityId", 101, "userId", 10001, "joindate", "2026-01-02 10:00:00"));

        final MyActivityActivity2 mine = open(MyActivityActivity2.class, MeTest.meEntry("13800000001", "123456", R.id.lay_my_activity));
        waitForText(mine, "周末羽毛球友谊赛");
        assertTrue(texts(mine).contains("去年的年会"));
        assertTrue(texts(mine).contains("已结束"));

        rowOf(mine, "周末羽毛球友谊赛").findViewById(R.id.lay_citem).performClick();
        // Clicking the row's item layout must start the detail screen with the event id passed as
        // a string.
        assertEquals("101", nextStarted(ActivityDetailInfoActivity.class).getStringExtra("activityId"));

        rowOf(mine, "去年的年会").findViewById(R.id.lay_citem).performLongClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitForToast("删除成功");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(mine).contains("去年的年会");
            }
        });
        // Of the user's two joins, only the one for event 101 remains.
        assertEquals(1, server.store().where("activityJoins", "userId", 10001).size());
    }
}

/*
 * Opens events through openEvent and checks the detail screen's bottom button in each state. An
 * open event shows 我要参加, and cancelled event 107 shows 活动已取消 with the button disabled. A join
 * followed by a confirmed quit flips the label and changes the number of activityJoins rows. The
 * like is checked to store one record however often it is pressed.
 */
package com.belvitec.fiberhome.events;

import android.app.Dialog;
import android.widget.Button;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** E1/E2: an event opened as the feed opens it; join, quit (after the confirm) and like. */
public class EventDetailTest extends EventTestCase {

    @Test
    public void detailShowsEventMembersAndLatestComments() {
        loginAs("13800000001", "123456");
        ActivityDetailInfoActivity a = openEvent("101", 1);
        waitFor(shows(a, "研发部必胜"));
        assertTrue(texts(a).toString(), texts(a).contains("周末羽毛球友谊赛"));
        assertTrue(texts(a).contains("记得带球拍"));
        // Before this user joins, the event counts one participant.
        assertTrue(texts(a).contains("1人"));
        assertEquals("我要参加", ((Button) a.findViewById(R.id.btn_bottom_join)).getText().toString());
    }

    @Test
    public void cancelledEventCannotBeJoined() {
        loginAs("13800000001", "123456");
        ActivityDetailInfoActivity a = openEvent("107", 1);
        Button join = (Button) a.findViewById(R.id.btn_bottom_join);
        assertEquals("活动已取消", join.getText().toString());
        assertTrue(!join.isEnabled());
    }

    @Test
    public void joinQuitAndLike() {
        loginAs("13800000001", "123456");
        final ActivityDetailInfoActivity a = openEvent("101", 1);
        final Button join = (Button) a.findViewById(R.id.btn_bottom_join);
        join.performClick();
        waitFor(shows(a, "退出活动"));
        // Joining adds a second activityJoins row for event 101, beside the existing
        // participant's.
        assertEquals(2, server.store().where("activityJoins", "activityId", 101).size());

        join.performClick(); // the confirm dialog, then APP019
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_confirm).performClick();
        waitFor(shows(a, "我要参加"));
        // The confirmed quit removes only this user's row, leaving the other participant's.
        assertEquals(1, server.store().where("activityJoins", "activityId", 101).size());

        a.findViewById(R.id.lay_collect).performClick();
        // After the like, the like count reads 4.
        waitFor(shows(a, "4"));
        assertEquals(1, server.store().where("activityLikes", "userId", 10001).size());
        a.findViewById(R.id.lay_collect).performClick(); // liked already: nothing sent
        // The second click leaves exactly one like record for user 10001.
        assertEquals(1, server.store().where("activityLikes", "userId", 10001).size());
    }
}

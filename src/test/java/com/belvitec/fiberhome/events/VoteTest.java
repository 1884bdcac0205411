/*
 * Joins the text vote of event 104, tries to take three options where two are allowed, submits the
 * two that were accepted, and checks that one join record is stored and that the results screen,
 * opened next, shows the percentages and an option title.
 */
package com.belvitec.fiberhome.events;

import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.activity.TouPiaoByWenZiActivity;
import com.belvitec.fiberhome.moudle.activity.TouPiaoResultActivity;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** E5: a text vote with at most selectcount (2) picks, then the results (APP030). */
public class VoteTest extends EventTestCase {

    @Test
    public void voteWithinSelectCountAndSeeResults() {
        loginAs("13800000001", "123456");
        ActivityDetailInfoActivity d = openEvent("104", 4);
        d.findViewById(R.id.btn_bottom_join).performClick();
        TouPiaoByWenZiActivity vote = next(TouPiaoByWenZiActivity.class);
        assertTrue(texts(vote).toString(), texts(vote).contains("魔术"));
        ListView options = (ListView) vote.findViewById(R.id.activity_toupiao_mlistView);
        // Positions 1 and 2 are accepted; the click on position 3 would exceed selectcount 2 and
        // is refused with a toast.
        options.performItemClick(null, 1, 1);
        options.performItemClick(null, 2, 2);
        options.performItemClick(null, 3, 3);
        assertEquals("最多能选择2项", ShadowToast.getTextOfLatestToast());
        vote.findViewById(R.id.activity_outdoor_commit).performClick();
        waitFor(toast("投票成功"));
        // Exactly one join record for activity 104: the vote was stored once.
        assertEquals(1, server.store().where("activityJoins", "activityId", 104).size());

        TouPiaoResultActivity result = next(TouPiaoResultActivity.class);
        // The results are loaded after the screen opens, so the test waits for the 100% text
        // before reading the screen.
        waitFor(shows(result, "100%"));
        assertTrue(texts(result).toString(), texts(result).contains("合唱《光谷之歌》"));
    }
}

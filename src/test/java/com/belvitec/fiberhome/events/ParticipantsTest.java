/*
 * Checks that clicking the member strip on event 101's detail opens the participants list, which
 * shows 李华 with phone number 13800000002.
 */
package com.belvitec.fiberhome.events;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.activity.ParticipantsActvity;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** E8: the detail's member strip opens the participants list (APP042). */
public class ParticipantsTest extends EventTestCase {

    @Test
    public void memberStripOpensParticipants() {
        loginAs("13800000001", "123456");
        ActivityDetailInfoActivity d = openEvent("101", 1);
        d.findViewById(R.id.lay_act_member).performClick();
        ParticipantsActvity p = next(ParticipantsActvity.class);
        // Waiting for the name confirms the list's request has been answered.
        waitFor(shows(p, "李华"));
        assertTrue(texts(p).toString(), texts(p).contains("13800000002"));
    }
}

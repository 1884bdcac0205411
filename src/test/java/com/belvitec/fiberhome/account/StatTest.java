/*
 * Drives MainActivity under Robolectric through three tab clicks and one background and foreground
 * cycle. It checks that the counts stored as StatModel rows are uploaded to the fake backend and
 * then deleted locally. Clicks and foreground time become rows keyed by type. Forcing
 * StatHelper.lastStatTime back makes the upload due. The pause and stop record the time spent, and
 * the start and resume that follow send everything.
 */
package com.belvitec.fiberhome.account;

import android.os.Looper;

import com.belvitec.R;
import com.belvitec.fiberhome.database.StatModel;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.statistic.StatHelper;
import com.belvitec.opensource.litepal.crud.DataSupport;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A12: tab clicks and time in the foreground are counted, and sent once a day when the app comes back. */
public class StatTest extends AccountTestCase {

    @Test
    public void countsAreSentWhenDueThenDeleted() {
        loginAs("13800000001", "123456");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The quanzi tab is clicked twice, so the wait below expects those clicks folded into a
        // single type 30003 row with cnt 2 rather than two rows.
        for (int id : new int[]{R.id.menu_quanzi, R.id.menu_contacts, R.id.menu_quanzi}) {
            c.get().findViewById(id).performClick();
            // Idling the main looper after each click runs the work the click posted before the
            // next click starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> DataSupport.where("type = ?", "30003").find(StatModel.class).size() == 1
                && DataSupport.where("type = ?", "30003").find(StatModel.class).get(0).getCnt() == 2);

        // This lowering is what lets the resume further down count as due; the final wait for an
        // empty table depends on it.
        StatHelper.lastStatTime = 1; // the last upload was long ago
        c.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // gone to the background: time spent is kept
        // The type 10001 row holds the time spent in the foreground and must exist before the app
        // returns, or there would be nothing of that type to send.
        waitFor(() -> DataSupport.where("type = ?", "10001").find(StatModel.class).size() == 1);
        c.start().resume(); // back in the foreground: due, so sent
        // An empty StatModel table is the sign that the upload finished and every sent row was
        // deleted.
        waitFor(() -> DataSupport.findAll(StatModel.class).isEmpty());

        List<JsonObject> sent = server.store().where("behaviorData", "type", 30003);
        assertEquals(1, sent.size());
        // dataList holds JSON as a string inside the JSON body, so its quotes arrive escaped and
        // the match looks for the escaped form of "cnt":2.
        assertTrue(sent.get(0).toString(), sent.get(0).get("dataList").toString().contains("\\\"cnt\\\":2"));
        assertEquals(1, server.store().where("behaviorData", "type", 30004).size());
        assertEquals(1, server.store().where("behaviorData", "type", 10001).size());
        // The upload carries the id of the account logged in at the start, 10001.
        assertEquals(10001, server.store().where("behaviorData", "type", 30003).get(0).get("userId").getAsInt());
    }
}

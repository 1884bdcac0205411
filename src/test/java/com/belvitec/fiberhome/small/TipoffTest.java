/*
 * Checks that reporting a chat message works once and then is refused. chooseReason opens the
 * reason screen for message 88 of a company circle, picks a reason and returns the text screen.
 * The test then checks the 200-character limit on the text and submits. It reads the report from
 * the server's store and compares each field. A second submission must close the screen with a
 * toast and store no new report.
 */
package com.belvitec.fiberhome.small;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.tipoff.TipoffActivity;
import com.belvitec.fiberhome.moudle.tipoff.TipoffSuccessActivity;
import com.belvitec.fiberhome.moudle.tipoff.TipoffTypeActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** E13: report a chat message: reason, text (at most 200 characters), sent; a second report is "already reported". */
public class TipoffTest extends SmallTestCase {

    @Test
    public void reportAChatMessageOnceThenAlreadyReported() {
        loginAs("13800000001", "123456");
        final TipoffActivity tipoff = chooseReason();
        EditText edit = (EditText) tipoff.findViewById(R.id.edit);
        TextView count = (TextView) tipoff.findViewById(R.id.tv);
        // The text is 201 copies of one character, one over the limit, so the counter reads
        // 201/200 and submit is disabled.
        edit.setText(new String(new char[201]).replace('\0', '广'));
        assertEquals("201/200", count.getText().toString());
        assertFalse(tipoff.findViewById(R.id.feedback_commit).isEnabled());
        // Text within the limit enables submit again.
        edit.setText("反复发送广告链接");
        assertTrue(tipoff.findViewById(R.id.feedback_commit).isEnabled());
        tipoff.findViewById(R.id.feedback_commit).performClick();
        next(TipoffSuccessActivity.class);
        List<JsonObject> reports = server.store().list("reports");
        assertEquals(1, reports.size());
        // The target id comes from the extra chooseReason passes; the reason is the row it picks.
        assertEquals("88", reports.get(0).get("targetId").getAsString());
        assertEquals("广告骚扰", reports.get(0).get("reason").getAsString());
        assertEquals("反复发送广告链接", reports.get(0).get("describe").getAsString());
        // The server stores the report under the caller's user id, taken from the login.
        assertEquals(10001, reports.get(0).get("userId").getAsLong());

        final TipoffActivity again = chooseReason();
        ((EditText) again.findViewById(R.id.edit)).setText("再举报一次");
        again.findViewById(R.id.feedback_commit).performClick();
        // The refusal closes the screen, so the test waits for it to finish before reading the
        // toast.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.isFinishing();
            }
        });
        assertEquals("已举报", ShadowToast.getTextOfLatestToast());
        // The refused report is not stored, so the count stays at 1.
        assertEquals(1, server.store().list("reports").size());
    }

    /** The screen ChatActivity's "举报" menu opens for message 88 of a company circle; picks 广告骚扰. */
    private static TipoffActivity chooseReason() {
        final TipoffTypeActivity types = open(TipoffTypeActivity.class, new Intent().putExtra("targetId", "88")
                .putExtra("source", TipoffTypeActivity.SOURCE_QIYE).putExtra("type", TipoffTypeActivity.TYPE_QUANZI));
        final ListView list = (ListView) types.findViewById(R.id.listview);
        // The reasons come from the server, so the test waits for the list before clicking.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(types).contains("广告骚扰");
            }
        });
        // This clicks position 2 with a null view; the stored reason checked above shows that row
        // is 广告骚扰.
        list.performItemClick(null, 2, 2);
        return next(TipoffActivity.class);
    }
}

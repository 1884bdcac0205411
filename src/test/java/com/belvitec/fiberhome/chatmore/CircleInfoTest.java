/*
 * Drives a circle's settings screen end to end. A message from another account lands in circle
 * 2003, then the logged-in user pins the circle, mutes it, clears its history and quits. Each step
 * is checked against the local database, the fake server's store or the latest toast. openInfo is
 * the entry point: it needs the circle present locally before it starts QuanZiInfoActivity with
 * the id as a string extra. The two click helpers search a view tree by exact text, and the other
 * tests reuse them for dialog and screen buttons.
 */
package com.belvitec.fiberhome.chatmore;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.chat.ChatTestCase;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoActivity;
import com.belvitec.opensource.litepal.crud.DataSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** C13: a circle's settings screen, as the chat's title button opens it. */
public class CircleInfoTest extends ChatTestCase {

    static QuanZiInfoActivity openInfo(long groupId, String name) {
        waitFor(() -> QuanZiController.getQuanZiGoup(groupId) != null);
        QuanZiInfoActivity info = open(QuanZiInfoActivity.class, new Intent(MyApplication.getApplication(), QuanZiInfoActivity.class)
                .putExtra("groupid", String.valueOf(groupId)));
        // openInfo returns only after the circle's name appears in the screen's text, so callers
        // can read the screen's fields at once.
        waitFor(() -> texts(info).contains(name));
        return info;
    }

    @Test
    public void pinMuteClearAndQuitACircle() {
        assertEquals(0, sendAs("13800000004", 0, 2003, "周六打球吗").get("code").getAsInt());
        loginAs("13800000001", "123456");
        // The message is sent before login, so a count of 1 in the local table shows it was
        // fetched after login; the clear step below must bring it back to 0.
        waitFor(() -> DataSupport.where("groupId = 2003").count(QuanZiChatMessage.class) == 1);
        QuanZiInfoActivity info = openInfo(2003, "周末羽毛球");
        // The label's member count is 2 here, and quitting is later checked by the server's
        // members array dropping to 1.
        assertTrue(texts(info).toString(), texts(info).contains("全部圈成员(2)"));

        info.findViewById(R.id.quan_toggle_zhiding).performClick();
        waitFor(() -> QuanZiController.getQuanZiGoup(2003).isPlacedTop());
        // The pin is checked on both sides. The local circle must report isPlacedTop, and the
        // first entry of the server's members array must have istop true; the test takes that
        // entry to be the logged-in user.
        assertTrue(server.store().byId("circles", 2003).getAsJsonArray("members").get(0).getAsJsonObject().get("istop").getAsBoolean());
        info.findViewById(R.id.quan_toggle_msg).performClick();
        // Unlike pinning, muting is asserted straight after the click, with no wait.
        assertTrue(QuanZiController.getQuanZiGoup(2003).isDonotDisturb());

        info.findViewById(R.id.quan_clear).performClick();
        // Clearing asks for confirmation, so the dialog's 清空 button is clicked before the toast
        // and the empty table are checked.
        click(ShadowDialog.getLatestDialog(), "清空");
        waitFor(() -> "记录删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, DataSupport.where("groupId = 2003").count(QuanZiChatMessage.class));

        info.findViewById(R.id.quaninfo_delete_btn).performClick();
        click(ShadowDialog.getLatestDialog(), "确定");
        waitFor(info::isFinishing);
        assertEquals("成功退出", ShadowToast.getTextOfLatestToast());
        assertNull(QuanZiController.getQuanZiGoup(2003));
        assertEquals(1, server.store().byId("circles", 2003).getAsJsonArray("members").size());
        // After quitting, the same account's send into 2003 must come back with a non-zero code.
        assertFalse(sendAs("13800000001", 0, 2003, "还在吗").get("code").getAsInt() == 0);
    }

    static void click(Dialog d, String text) {
        click(d.getWindow().getDecorView(), text);
    }

    /**
     * The search does not stop at a match: every TextView with exactly this text is clicked. A
     * view that is neither a TextView nor a ViewGroup is skipped, and text must not be null.
     */
    static void click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                click(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }
}

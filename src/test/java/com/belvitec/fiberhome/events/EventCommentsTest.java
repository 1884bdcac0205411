/*
 * Checks an event's comment list for user 10001. Another user's comment hides its delete button. A
 * long press on a reply offers a report that the server records. Deleting one's own comment
 * removes it along with its reply. row finds a comment's view by its text among the list's
 * children.
 */
package com.belvitec.fiberhome.events;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.activity.CommentListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** E9: an event's comments (as the detail's "more" opens them): report a reply, delete your own comment. */
public class EventCommentsTest extends EventTestCase {

    @Test
    public void reportReplyAndDeleteOwnComment() {
        loginAs("13800000001", "123456");
        Intent i = new Intent();
        // All extras are strings: target 101 of type 1, viewed by user 10001.
        i.putExtra("targetId", "101");
        i.putExtra("targetType", "1");
        i.putExtra("userId", "10001");
        final CommentListActivity a = open(CommentListActivity.class, i);
        waitFor(shows(a, "研发部必胜"));
        // 记得带球拍 belongs to another user, so its delete button is hidden.
        assertEquals(View.GONE, row(a, "记得带球拍").findViewById(R.id.comment_delete).getVisibility()); // not mine

        View row = row(a, "研发部必胜");
        ViewGroup replies = (ViewGroup) row.findViewById(R.id.lay_reply_111);
        replies.getChildAt(0).performLongClick();
        // The long press shows a popup window; its content view is taken from the application's
        // latest popup to reach the report button.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.tx_report).performClick();
        waitFor(toast("举报成功"));
        // The report is stored against the reply's id 9003, not the parent comment's.
        assertEquals(9003, server.store().find("commentReports", "userId", 10001).get("commentId").getAsInt());

        row.findViewById(R.id.comment_delete).performClick();
        // Deleting asks for confirmation first; the comment stays until the dialog's confirm
        // button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(a).contains("研发部必胜");
            }
        });
        // Both comment 9002 and its reply 9003 are gone, so deleting a comment also removes its
        // replies.
        assertNull(server.store().byId("comments", 9002));
        assertNull(server.store().byId("comments", 9003));
    }

    static View row(CommentListActivity a, String content) {
        ListView list = (ListView) a.findViewById(R.id.comment_list2);
        // Only the list's attached child views are searched, so a comment scrolled out of view
        // ends in the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.comment_content);
            if (t != null && content.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + content);
    }
}

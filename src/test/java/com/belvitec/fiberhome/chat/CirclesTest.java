/*
 * Checks the circles tab of the main screen and the circle search. circlesTab opens MainActivity,
 * switches to the circles tab and waits until its list shows a given text, so callers pass a text
 * that appears once the data has loaded. row builds every adapter row to find the one showing a
 * circle's name. Both helpers are package-visible, and ChatActionsTest uses them too.
 */
package com.belvitec.fiberhome.chat;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.quanzi.SearchQuanziActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1/C2: the circles tab (and deleting a circle from it, APP124) and the circle search. */
public class CirclesTest extends ChatTestCase {

    @Test
    public void circlesTabListsMyCirclesWithUnreadAndLastMessage() {
        // User 10002 sends a message into circle 2001 before 10001 logs in. The tab should then
        // show it as that circle's last message, prefixed with the sender's name.
        assertEquals(0, sendAs("13800000002", 1, 2001, "下午三点开会").get("code").getAsInt());
        loginAs("13800000001", "123456");
        List<String> texts = rows(circlesTab("李华: 下午三点开会"));
        assertTrue(texts.toString(), texts.contains("研发部") && texts.contains("班车1号线") && texts.contains("周末羽毛球"));
        // The tab lists 10001's circles, but not this one.
        assertFalse(texts.toString(), texts.contains("光谷电子生产部"));
        // "1" is the unread count left by the message sent above.
        assertTrue(texts.toString(), texts.contains("1"));
    }

    @Test
    public void searchFindsCirclesByNameOrMemberAndOpensTheChat() {
        loginAs("13800000001", "123456");
        // The search bar sits outside the list, so it is reached through the list's root view.
        circlesTab("研发部").getRootView().findViewById(R.id.search_layout).performClick();
        SearchQuanziActivity search = next(SearchQuanziActivity.class);
        ListView list = (ListView) search.findViewById(R.id.mlistview);
        ((EditText) search.findViewById(R.id.et_search)).setText("李华");
        // Searching by a member's name finds the circles that member is in. The list may have no
        // adapter yet, so the wait checks for one first.
        waitFor(() -> list.getAdapter() != null && rows(list).contains("研发部"));
        assertTrue(rows(list).contains("班车1号线"));
        assertFalse(rows(list).contains("周末羽毛球"));

        ((EditText) search.findViewById(R.id.et_search)).setText("羽毛");
        // A part of a circle's name also matches. The wait also requires the earlier result to be
        // gone, so the click below lands on the new list.
        waitFor(() -> rows(list).contains("周末羽毛球") && !rows(list).contains("研发部"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        ChatActivity chat = next(ChatActivity.class);
        assertTrue(texts(chat).toString(), texts(chat).contains("周末羽毛球(2)"));
    }

    @Test
    public void longPressDeleteRemovesTheCircleAndLeavesIt() {
        loginAs("13800000001", "123456");
        ListView list = circlesTab("周末羽毛球");
        row(list, "周末羽毛球").findViewById(R.id.itemView).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The "delete" entry of the circle's long-press dialog removes the row, and on the server
        // it takes 10001 out of circle 2003's members. The other circles stay.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        waitFor(() -> !rows(list).contains("周末羽毛球"));
        assertTrue(rows(list).contains("研发部"));
        for (JsonElement m : server.store().byId("circles", 2003).getAsJsonArray("members")) {
            assertNotEquals(10001, m.getAsJsonObject().get("userId").getAsLong());
        }
    }

    /** The circles tab of the main screen, once it shows this text. */
    static ListView circlesTab(String text) {
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.menu_quanzi).performClick();
        // quanzi_list may not exist until the tab has loaded, so the wait looks it up before
        // reading its rows.
        waitFor(() -> main.findViewById(R.id.quanzi_list) != null && rows((ListView) main.findViewById(R.id.quanzi_list)).contains(text));
        return (ListView) main.findViewById(R.id.quanzi_list);
    }

    /** The row of the circles tab showing this circle. */
    static View row(ListView circles, String name) {
        View row = null;
        for (int i = 0; i < circles.getAdapter().getCount(); i++) {
            // Rows are built from the adapter with no recycled view, so rows off the screen are
            // searched too. The last matching row wins, and a circle with no row fails the test.
            View v = circles.getAdapter().getView(i, null, circles);
            row = find(v, name) != null ? v : row;
        }
        assertNotNull(name, row);
        return row;
    }
}

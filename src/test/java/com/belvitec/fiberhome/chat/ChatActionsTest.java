/*
 * Exercises the long-press menu on chat messages in circle 2003, and how a recall by another
 * member reaches user 10001. Other members' messages are sent through the server. Each queued
 * offline push for 10001 is then fed to PushDataProcessor by its index: 0 for the first message, 1
 * for the recall, 2 for a later message. menu finds the adapter item by its text and calls
 * onMsgLongClick directly, so the message must already be in the list. Effects are checked in the
 * list rows, the local LitePal table and the server store.
 */
package com.belvitec.fiberhome.chat;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.tipoff.TipoffTypeActivity;
import com.belvitec.fiberhome.push.PushDataProcessor;
import com.belvitec.opensource.litepal.crud.DataSupport;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C8: a message's long-press menu: copy, recall, favourite, report, delete. */
public class ChatActionsTest extends ChatTestCase {

    @Test
    public void ownMessageCanBeCopiedAndRecalled() {
        loginAs("13800000001", "123456");
        ChatActivity chat = ChatTest.openChat(2003);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("明天八点");
        chat.findViewById(R.id.btn_send).performClick();
        // sent once the screen has taken the stored message in place of the one it showed while sending
        Response078.Chat sending = item(chat, "明天八点");
        waitFor(() -> DataSupport.where("content = ? and sendState = 2", "明天八点").count(QuanZiChatMessage.class) == 1
                && item(chat, "明天八点") != sending);

        menu(chat, "明天八点", "复制");
        assertEquals("内容已复制到剪切板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) MyApplication.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("明天八点", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // The recall replaces the row with a notice. The server keeps the chat, with contenttype
        // 7.
        menu(chat, "明天八点", "撤回");
        waitFor(() -> rows((ListView) chat.findViewById(R.id.recycler_chat)).contains("你撤回了一条消息"));
        assertFalse(rows((ListView) chat.findViewById(R.id.recycler_chat)).contains("明天八点"));
        JsonObject stored = server.store().where("chats", "groupId", 2003).get(0);
        assertEquals(7, stored.get("contenttype").getAsInt());
    }

    @Test
    public void othersMessageCanBeFavouredReportedAndDeleted() {
        loginAs("13800000001", "123456");
        ChatActivity chat = ChatTest.openChat(2003);
        // sendAs posts as user 10004 into circle 2003, and code 0 is the success reply checked
        // throughout.
        assertEquals(0, sendAs("13800000004", 0, 2003, "周六打球吗").get("code").getAsInt());
        // The message reaches this user as the first entry of 10001's offline queue, passed to
        // PushDataProcessor as JSON text.
        PushDataProcessor.processData(server.store().offline(10001, 0).get(0).toString());
        waitFor(() -> rows((ListView) chat.findViewById(R.id.recycler_chat)).contains("周六打球吗"));

        menu(chat, "周六打球吗", "收藏");
        // The favourite reaches the server asynchronously, so the test waits until one exists for
        // 10001 before checking its content.
        waitFor(() -> server.store().find("favorites", "userId", 10001) != null);
        assertEquals("周六打球吗", server.store().find("favorites", "userId", 10001).getAsJsonObject("chat").get("content").getAsString());

        menu(chat, "周六打球吗", "举报");
        TipoffTypeActivity tipoff = next(TipoffTypeActivity.class);
        // Reporting opens TipoffTypeActivity with the message's server chatid as targetId.
        assertEquals(server.store().find("chats", "userid", 10004).get("chatid").getAsString(), tipoff.getIntent().getStringExtra("targetId"));

        menu(chat, "周六打球吗", "删除");
        waitFor(() -> rows((ListView) chat.findViewById(R.id.recycler_chat)).contains("你删除了一条消息"));
        // Deleting keeps the chat on the server and adds 10001 to its deletedBy list, while the
        // list shows a notice instead.
        assertTrue(server.store().find("chats", "userid", 10004).getAsJsonArray("deletedBy").toString().contains("10001"));
    }

    @Test
    public void anotherMembersRecallReplacesTheirMessageInMyChat() {
        loginAs("13800000001", "123456");
        ChatActivity chat = ChatTest.openChat(2003);
        ListView list = (ListView) chat.findViewById(R.id.recycler_chat);
        assertEquals(0, sendAs("13800000004", 0, 2003, "发错群了").get("code").getAsInt());
        PushDataProcessor.processData(server.store().offline(10001, 0).get(0).toString());
        waitFor(() -> rows(list).contains("发错群了"));

        recallTheirMessage();
        PushDataProcessor.processData(server.store().offline(10001, 0).get(1).toString());
        waitFor(() -> rows(list).contains("陈静撤回了一条消息"));
        assertFalse(rows(list).contains("发错群了"));
        // The received recall is stored locally as the sender's recall notice, with type 7.
        assertEquals(7, DataSupport.where("ownerId = 10001 and groupId = 2003 and content = ?", "陈静撤回了一条消息")
                .find(QuanZiChatMessage.class).get(0).getType());
    }

    @Test
    public void anotherMembersRecallOfAMessageIReadLeavesTheirNextMessageUnread() {
        loginAs("13800000001", "123456");
        // The chat is not opened here, so the message counts as unread on the circles tab.
        ListView circles = CirclesTest.circlesTab("周末羽毛球");
        assertEquals(0, sendAs("13800000004", 0, 2003, "发错群了").get("code").getAsInt());
        PushDataProcessor.processData(server.store().offline(10001, 0).get(0).toString());
        waitFor(() -> "1".equals(badge(circles, "周末羽毛球")));
        // read it: the circle's long-press menu, 标记已读
        CirclesTest.row(circles, "周末羽毛球").findViewById(R.id.itemView).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "标记已读").performClick();
        waitFor(() -> badge(circles, "周末羽毛球") == null);

        recallTheirMessage();
        PushDataProcessor.processData(server.store().offline(10001, 0).get(1).toString());
        waitFor(() -> rows(circles).contains("陈静撤回了一条消息"));
        assertEquals(0, sendAs("13800000004", 0, 2003, "周六打球吗").get("code").getAsInt());
        PushDataProcessor.processData(server.store().offline(10001, 0).get(2).toString());
        waitFor(() -> rows(circles).contains("陈静: 周六打球吗"));
        // The badge must be exactly 1: the recall of a message already read neither takes from nor
        // adds to the count of the new message.
        assertEquals("1", badge(circles, "周末羽毛球"));
    }

    /** 陈静 (10004) recalls her message in 2003 (APP092). */
    private static void recallTheirMessage() {
        // Sends the recall straight to the service endpoint as user 10004. msgId selects the
        // action, and id names the message by the chatid the server gave it.
        JsonObject recall = new JsonObject();
        recall.addProperty("msgId", "APP092");
        recall.addProperty("groupId", 2003);
        recall.addProperty("id", server.store().find("chats", "userid", 10004).get("chatid").getAsLong());
        assertEquals(0, post("13800000004", 0, "/app/service.do", recall).get("code").getAsInt());
    }

    /** Long-presses the message showing this text and picks the menu entry. */
    private static void menu(ChatActivity chat, String text, String entry) {
        Response078.Chat msg = item(chat, text);
        assertNotNull(text, msg);
        // The handler is called with the adapter item itself instead of long-pressing a row view.
        chat.onMsgLongClick(msg);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The entry is clicked through CircleSettingsTest.click, which searches the dialog's
        // window for the text.
        CircleSettingsTest.click(dialog.getWindow().getDecorView(), entry);
    }

    /** The unread badge of this circle's row, or null when it shows none. */
    private static String badge(ListView circles, String name) {
        TextView unread = (TextView) CirclesTest.row(circles, name).findViewById(R.id.tx_unread);
        // A hidden badge gives null, so callers wait for null to mean no unread messages.
        return unread.getVisibility() == View.VISIBLE ? unread.getText().toString() : null;
    }

    /** The message of the chat's list with this text. */
    private static Response078.Chat item(ChatActivity chat, String text) {
        ListView list = (ListView) chat.findViewById(R.id.recycler_chat);
        Response078.Chat msg = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The loop carries on after a match, so with several items of the same text the last
            // one is returned, and null if there is none.
            msg = item instanceof Response078.Chat && text.equals(((Response078.Chat) item).content) ? (Response078.Chat) item : msg;
        }
        return msg;
    }
}

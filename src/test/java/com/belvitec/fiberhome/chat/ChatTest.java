/*
 * Drives the chat screen as a logged-in member and checks both the local message table and the
 * test server's records. openChat waits until the circle is known to QuanZiController and only
 * then builds the chat intent, so each test logs in first. Sending, pull-to-refresh and push
 * handling finish asynchronously, so every check polls with waitFor.
 */
package com.belvitec.fiberhome.chat;

import android.widget.EditText;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.push.PushDataProcessor;
import com.belvitec.fiberhome.util.AESOperator;
import com.belvitec.opensource.litepal.crud.DataSupport;
import com.google.gson.JsonObject;

import org.junit.Test;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C3-C6: a chat's history, sending, receiving. */
public class ChatTest extends ChatTestCase {

    static ChatActivity openChat(long groupId) {
        // The intent is built only once the logged-in user's circles contain this group, so a
        // login must come before this call.
        waitFor(() -> QuanZiController.getQuanZiGoup(groupId) != null);
        return open(ChatActivity.class, ChatActivity.makeChatIntent(MyApplication.getApplication(), groupId, false));
    }

    @Test
    public void chatLoadsHistoryAndSendsTextToTheOtherMembers() {
        loginAs("13800000001", "123456");
        ChatActivity chat = openChat(2001);
        ListView list = (ListView) chat.findViewById(R.id.recycler_chat);
        ((PtrFrameLayout) chat.findViewById(R.id.lay_ptr_frame)).autoRefresh();
        waitFor(() -> rows(list).contains("欢迎欢迎"));
        assertTrue(rows(list).toString(), rows(list).contains("大家好，我是市场部的李华"));

        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("收到");
        chat.findViewById(R.id.btn_send).performClick();
        // Requiring exactly 1 matching row also checks that the send left no duplicate local copy.
        waitFor(() -> DataSupport.where("content = ? and sendState = 2", "收到").count(QuanZiChatMessage.class) == 1);
        assertTrue(rows(list).contains("收到"));
        // The server record is looked up by its encrypted content, so this lookup matches only if
        // encrypting the same text gives the same result.
        JsonObject sent = server.store().find("chats", "content", AESOperator.getInstance().encrypt("收到"));
        // The sender's user id on the server is that of the logged-in phone, 13800000001.
        assertEquals(10001, sent.get("userid").getAsLong());
        assertEquals(1, server.store().offline(10002, 1).size());
    }

    @Test
    public void pushedMessagesShowInTheChatAndAGapIsFilledFromTheStandIn() {
        loginAs("13800000001", "123456");
        ChatActivity chat = openChat(2003);
        ListView list = (ListView) chat.findViewById(R.id.recycler_chat);
        for (String text : new String[]{"周六打球吗", "下午两点", "老地方", "带上球拍"}) {
            // Each text is posted straight to the server as the other member, and every reply must
            // carry code 0.
            assertEquals(0, sendAs("13800000004", 0, 2003, text).get("code").getAsInt());
        }
        // the push service delivers the 1st, 2nd and 4th (the 3rd is lost on the way)
        for (int i : new int[]{0, 1, 3}) {
            // Indexes 0, 1 and 3 take the first, second and fourth queued entries for user 10001,
            // so the third can reach the chat only through the app itself.
            PushDataProcessor.processData(server.store().offline(10001, 0).get(i).toString());
        }
        waitFor(() -> rows(list).contains("老地方"));
        assertTrue(rows(list).toString(), rows(list).contains("周六打球吗") && rows(list).contains("带上球拍"));
        // All four messages, the skipped one included, must be stored exactly once for this group.
        assertEquals(4, DataSupport.where("groupId = 2003").count(QuanZiChatMessage.class));
    }
}

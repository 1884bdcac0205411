/*
 * Follows an @-mention in group 2003 from both sides. In the first test, typing "@" opens
 * ChatAtActivity. The pick is handed back to ChatActivity by hand, the type 10 message is sent,
 * and its unread-@ button leads to ChatAtRemindActivity. Logging in as the mentioned member then
 * syncs the message with remark "@". The second test posts the mention directly as APP083 with
 * AES-encrypted content, then checks that tapping the banner records the reader in the server's
 * atRead list and hides the banner.
 */
package com.belvitec.fiberhome.chat;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.moudle.quanzi.ChatAtActivity;
import com.belvitec.fiberhome.moudle.quanzi.ChatAtRemindActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.util.AESOperator;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.belvitec.opensource.litepal.crud.DataSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * C7: @ a member: picked in ChatAtActivity, sent as type 10, listed by ChatAtRemindActivity, and "@" for the member,
 * whose "n条消息@了你" banner marks it read (APP100).
 */
public class ChatAtTest extends ChatTestCase {

    @Test
    public void typingAtPicksAMemberWhoGetsTheMention() {
        loginAs("13800000001", "123456");
        ChatActivity chat = ChatTest.openChat(2003);
        EditText edit = (EditText) chat.findViewById(R.id.et_sendmessage);
        edit.setText("@");
        ChatAtActivity at = next(ChatAtActivity.class);
        ListView members = (ListView) at.findViewById(R.id.listView);
        waitFor(() -> rows(members).contains("陈静"));
        assertTrue(rows(members).toString(), !rows(members).contains("王小明"));
        // Position 1 is the member picked; no row view is passed, only the position.
        members.performItemClick(null, 1, 0);
        ShadowActivity shadow = shadowOf(at);
        assertTrue(at.isFinishing());
        // Robolectric does not pass results between activities by itself, so the picker's result
        // code and intent are delivered to the chat by hand.
        shadowOf(chat).receiveResult(at.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        // append keeps the mention the result wrote into the field and adds the text after it.
        edit.append("打球");
        chat.findViewById(R.id.btn_send).performClick();
        // Type 10 with sendState 2 is the mention stored locally as sent.
        waitFor(() -> DataSupport.where("ownerId = 10001 and type = 10 and sendState = 2").count(QuanZiChatMessage.class) == 1);
        assertTrue(server.store().find("chats", "contenttype", 10) != null);

        ListView list = (ListView) chat.findViewById(R.id.recycler_chat);
        // The unread-@ button sits inside a list row, so the wait covers both the row being laid
        // out and the button being visible.
        waitFor(() -> list.getChildCount() > 0 && list.findViewById(R.id.btn_at_unread) != null
                && list.findViewById(R.id.btn_at_unread).isShown());
        list.findViewById(R.id.btn_at_unread).performClick();
        ChatAtRemindActivity remind = next(ChatAtRemindActivity.class);
        assertTrue(rows((ListView) remind.findViewById(R.id.listView)).contains("陈静"));

        // Logging in as the mentioned member makes that account sync the chat, which the next wait
        // observes.
        loginAs("13800000004", "123456");
        waitFor(() -> DataSupport.where("ownerId = 10004 and type = 10").count(QuanZiChatMessage.class) == 1);
        assertEquals("@", DataSupport.where("ownerId = 10004 and type = 10").find(QuanZiChatMessage.class).get(0).getRemark());
    }

    @Test
    public void tappingTheAtBannerMarksTheMentionRead() {
        JsonObject req = new JsonObject();
        req.addProperty("msgId", "APP083");
        req.addProperty("groupId", 2003);
        req.addProperty("type", 10);
        // The content is JSON with the text, an ext flag and the at list of mentioned user ids,
        // encrypted with the same AESOperator the app uses.
        req.addProperty("content", AESOperator.getInstance().encrypt("{\"text\":\"@陈静 打球\",\"ext\":1,\"at\":[10004]}"));
        // The chatid from the reply is needed later to look up the record that the banner tap
        // updates.
        long chatId = post("13800000001", 0, req).getAsJsonObject("resultMap").get("chatid").getAsLong();

        loginAs("13800000004", "123456");
        waitFor(() -> DataSupport.where("ownerId = 10004 and type = 10 and remark = '@'").count(QuanZiChatMessage.class) == 1);
        ChatActivity chat = ChatTest.openChat(2003);
        View banner = chat.findViewById(R.id.lay_at_remind);
        waitFor(banner::isShown);
        banner.performClick();
        // Waiting on has("atRead") first matters because the field exists only after the read call
        // arrives.
        waitFor(() -> server.store().byId("chats", chatId).has("atRead"));
        assertTrue(server.store().byId("chats", chatId).getAsJsonArray("atRead").contains(new JsonPrimitive(10004)));
        waitFor(() -> !banner.isShown());
    }
}

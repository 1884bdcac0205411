/*
 * Checks that chat messages can be forwarded into other circles through the redirect screens, and
 * that forwarding into a circle the user has left is refused. Each test seeds messages in circle
 * 2003 from another account, logs in, and waits until the local database holds them and circle
 * 2002 is known. It then opens the chat screen and converts the stored QuanZiChatMessage rows into
 * the Response078.Chat objects that RedirectHelper takes. After a target row is clicked, the
 * confirm dialog's button is pressed through CircleInfoTest.click. The result is read from the
 * fake server's chats, with the content compared against the AES-encrypted text.
 */
package com.belvitec.fiberhome.chatmore;

import android.view.View;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.chat.ChatTestCase;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectActivity;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectContactsActivity;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectQuanziActivity;
import com.belvitec.fiberhome.util.AESOperator;
import com.belvitec.opensource.litepal.crud.DataSupport;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** C11: forwarding one message or several into another circle. */
public class ForwardTest extends ChatTestCase {

    @Test
    public void oneMessageAndSeveralReachTheChosenCircles() {
        assertEquals(0, sendAs("13800000004", 0, 2003, "周六打球吗").get("code").getAsInt());
        assertEquals(0, sendAs("13800000004", 0, 2003, "下午两点").get("code").getAsInt());
        loginAs("13800000001", "123456");
        // Both conditions are needed: the two seeded messages feed the conversions below, and
        // circle 2002 is a forward target.
        waitFor(() -> DataSupport.where("groupId = 2003").count(QuanZiChatMessage.class) == 2
                && QuanZiController.getQuanZiGoup(2002) != null);
        ChatActivity chat = open(ChatActivity.class, ChatActivity.makeChatIntent(MyApplication.getApplication(), 2003, false));
        List<Response078.Chat> chats = new ArrayList<>();
        // The rows are ordered by createdate, so index 0 is the first message sent and index 1 the
        // second, and the assertions below rely on that order.
        for (QuanZiChatMessage m : DataSupport.where("groupId = 2003").order("createdate").find(QuanZiChatMessage.class)) {
            chats.add(Response078.Chat.convertByQuanZiChatMessage(m));
        }

        // one: through the contacts page and "my circles"
        RedirectHelper.intoRedirectForResult(chat, chats.get(0), RedirectHelper.REDIRECT_REQUEST_CODE);
        // Each next picks up the activity the previous click started. The path runs from the
        // redirect list to the contacts page to the user's circles, where the target is chosen by
        // name.
        RedirectActivity redirect = next(RedirectActivity.class);
        clickRow((ListView) redirect.findViewById(R.id.list), "通讯录");
        RedirectContactsActivity contacts = next(RedirectContactsActivity.class);
        clickRow((ListView) contacts.findViewById(R.id.list), "我的圈子");
        RedirectQuanziActivity circles = next(RedirectQuanziActivity.class);
        clickRow((ListView) circles.findViewById(R.id.list), "研发部");
        CircleInfoTest.click(ShadowDialog.getLatestDialog(), "确定");
        // The server keeps content encrypted, so the expected value is built with the same
        // AESOperator and compared as a string.
        String text = AESOperator.getInstance().encrypt("周六打球吗");
        waitFor(() -> server.store().where("chats", "groupId", "2001").stream().anyMatch(c -> c.has("content") && text.equals(c.get("content").getAsString())));
        // The forward must also leave exactly one entry in the server's offline queue for user
        // 10002.
        assertEquals(1, server.store().offline(10002, 1).size());

        // several at once (BATCH_FORWARD)
        RedirectHelper.intoRedirectForResult(chat, chats, RedirectHelper.REDIRECT_REQUEST_CODE, false);
        redirect = next(RedirectActivity.class);
        clickRow((ListView) redirect.findViewById(R.id.list), "班车1号线");
        CircleInfoTest.click(ShadowDialog.getLatestDialog(), "确定");
        // The wait is for two chats in 2002, one per forwarded message. The second, at index 1,
        // must be the later message, and its userid must be the forwarding user 10001, not the
        // original sender.
        waitFor(() -> server.store().where("chats", "groupId", "2002").size() == 2);
        JsonObject last = server.store().where("chats", "groupId", "2002").get(1);
        assertEquals(AESOperator.getInstance().encrypt("下午两点"), last.get("content").getAsString());
        assertEquals(10001, last.get("userid").getAsLong());
        // Locally, both copies in 2002 must also reach sendState 2.
        waitFor(() -> DataSupport.where("groupId = 2002 and sendState = 2").count(QuanZiChatMessage.class) == 2);
    }

    @Test
    public void forwardingIntoACircleIHaveLeftIsRefused() {
        assertEquals(0, sendAs("13800000004", 0, 2003, "周六打球吗").get("code").getAsInt());
        loginAs("13800000001", "123456");
        waitFor(() -> DataSupport.where("groupId = 2003").count(QuanZiChatMessage.class) == 1
                && QuanZiController.getQuanZiGoup(2002) != null);
        // The first member entry of 2002 is removed on the server only, after the local copy has
        // loaded. The app still offers the circle as a target, but the server no longer lists that
        // member.
        server.store().byId("circles", 2002).getAsJsonArray("members").remove(0);
        ChatActivity chat = open(ChatActivity.class, ChatActivity.makeChatIntent(MyApplication.getApplication(), 2003, false));
        List<Response078.Chat> chats = new ArrayList<>();
        chats.add(Response078.Chat.convertByQuanZiChatMessage(DataSupport.where("groupId = 2003").find(QuanZiChatMessage.class).get(0)));
        RedirectHelper.intoRedirectForResult(chat, chats, RedirectHelper.REDIRECT_REQUEST_CODE, false);
        clickRow((ListView) next(RedirectActivity.class).findViewById(R.id.list), "班车1号线");
        CircleInfoTest.click(ShadowDialog.getLatestDialog(), "确定");
        // The refusal shows as the batch failure toast. Neither the local table nor the server may
        // then hold a chat in 2002.
        waitFor(() -> "批量转发失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, DataSupport.where("groupId = 2002").count(QuanZiChatMessage.class));
        assertEquals(0, server.store().where("chats", "groupId", "2002").size());
    }

    /**
     * The search runs inside waitFor so the adapter may still be filling. Each pass inflates every
     * row afresh with getView(i, null, list) and clicks the first row whose texts contain the
     * string, returning true to end the wait. A fresh row is not attached to the list, so the
     * click reaches only a listener set on the row itself, not the list's item click listener.
     */
    static void clickRow(ListView list, String text) {
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (texts(row).contains(text)) {
                    row.performClick();
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Collects, depth-first in child order, the text of every TextView under v, including
     * subclasses such as Button and EditText. Other leaf views contribute nothing, so a plain View
     * yields an empty list.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) v).getText().toString());
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}

/*
 * Sends from ChatActivity in group 2003 and checks local rows and server records. The @Before
 * posts FAVORITES_EMOJI_ADD as the user so the emoticon collection has one entry. The first test
 * removes the active network so a send fails with sendState 3 and a fail icon, then restores the
 * network and taps the icon to resend. The second sends a web address, stored as type 11, and the
 * collected emoticon, stored as type 12 with its size as content. find walks a view tree with a
 * Match predicate, and shown narrows it to visible views of one id.
 */
package com.belvitec.fiberhome.chat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.moudle.emojiExpre.BigEmotionGridAdapter;
import com.belvitec.fiberhome.moudle.emojiExpre.EmotionUtil;
import com.belvitec.fiberhome.moudle.emojiExpre.PageSetEntity;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.util.AESOperator;
import com.belvitec.opensource.litepal.crud.DataSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C4: a failed send and its resend; a link and a collected emoticon, each sent as its own type. */
public class ChatSendTest extends ChatTestCase {

    /**
     * Holds the emoticon's URL so the sent record's fileurl can be compared with it.
     */
    private String emoji;

    /** The user collected an emoticon earlier (FAVORITES_EMOJI_ADD); the chat's emoticon panel lists it. */
    @Before
    public void collectAnEmoticon() {
        emoji = server.url() + "/belvitec-common/emoji/10001/thumbs.png";
        JsonObject add = new JsonObject();
        add.addProperty("msgId", "FAVORITES_EMOJI_ADD");
        add.addProperty("emojiUrl", emoji);
        add.addProperty("width", 120);
        add.addProperty("height", 100);
        // The collection is added on the server before login, so it is already there when the chat
        // opens.
        assertEquals(0, post("13800000001", 0, "/app/favorites/service.do", add).get("code").getAsInt());
    }

    @Test
    public void aMessageThatFailsToSendShowsAsFailedAndIsResent() {
        loginAs("13800000001", "123456");
        ChatActivity chat = ChatTest.openChat(2003);
        ListView list = (ListView) chat.findViewById(R.id.recycler_chat);
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back for the resend.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the send fails locally, and the server check below confirms
        // nothing reached it.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("周六见");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> DataSupport.where("content = ? and sendState = 3", "周六见").count(QuanZiChatMessage.class) == 1
                && shown(list, R.id.img_fail).size() == 1);
        assertTrue(server.store().where("chats", "groupId", 2003).isEmpty());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Tapping the fail icon resends the same row, which the next waits see move to sendState 2
        // with no fail icon left.
        shown(list, R.id.img_fail).get(0).performClick();
        waitFor(() -> DataSupport.where("content = ? and sendState = 2", "周六见").count(QuanZiChatMessage.class) == 1);
        waitFor(() -> shown(list, R.id.img_fail).isEmpty());
        assertEquals(1, server.store().where("chats", "groupId", 2003).size());
        // The server stores content AES-encrypted; encrypting the same text must give the same
        // string for this comparison to hold.
        assertEquals(AESOperator.getInstance().encrypt("周六见"), server.store().where("chats", "groupId", 2003).get(0).get("content").getAsString());
    }

    @Test
    public void aLinkAndACollectedEmoticonAreSentAsTheirOwnTypes() {
        loginAs("13800000001", "123456");
        ChatActivity chat = ChatTest.openChat(2003);
        ListView list = (ListView) chat.findViewById(R.id.recycler_chat);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("www.belvitec.com/news");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> DataSupport.where("type = 11 and sendState = 2").count(QuanZiChatMessage.class) == 1);
        JsonObject link = server.store().find("chats", "contenttype", 11);
        assertEquals("www.belvitec.com/news", AESOperator.getInstance().decrypt(link.get("content").getAsString()));
        assertTrue(rows(list).toString(), rows(list).contains("www.belvitec.com/news"));

        chat.findViewById(R.id.btn_face_mark).performClick();
        View panel = chat.findViewById(R.id.emotion_container);
        // the toolbar's collection tab, then the collected emoticon on the page the pager shows
        List<View> tabs = new ArrayList<>();
        // Only the toolbar's tab views carry a PageSetEntity tag, and EMOTION_COLLECTOR_POS
        // indexes into those tabs.
        find(panel.findViewById(R.id.emotions_toolbar), v -> v.getTag() instanceof PageSetEntity, tabs);
        tabs.get(EmotionUtil.EMOTION_COLLECTOR_POS).performClick();
        List<View> grids = new ArrayList<>();
        // The grid appears only after the pager has laid out its page, so each poll clears and
        // repeats the search, and exactly one visible grid must match.
        waitFor(() -> {
            grids.clear();
            find(panel, v -> v instanceof GridView && v.isShown() && ((GridView) v).getAdapter() instanceof BigEmotionGridAdapter
                    && ((GridView) v).getChildCount() > 1, grids);
            return grids.size() == 1;
        });
        ((GridView) grids.get(0)).getChildAt(1).performClick();
        waitFor(() -> DataSupport.where("type = 12 and sendState = 2").count(QuanZiChatMessage.class) == 1);
        JsonObject sent = server.store().find("chats", "contenttype", 12);
        assertEquals(emoji, sent.get("fileurl").getAsString());
        // The width 120 and height 100 given in the @Before come back as w and h in the decrypted
        // content.
        assertEquals("{\"w\":120,\"h\":100}", AESOperator.getInstance().decrypt(sent.get("content").getAsString()));
        assertFalse(shown(list, R.id.img_fail).size() > 0);
    }

    interface Match {
        boolean test(View v);
    }

    /**
     * Depth first: a view is tested before its children, and views that are not ViewGroups end the
     * recursion.
     */
    private static void find(View v, Match match, List<View> out) {
        if (match.test(v)) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), match, out);
        }
    }

    /** The rows' views of this id that the user sees. */
    static List<View> shown(ListView list, int id) {
        List<View> out = new ArrayList<>();
        // isShown is true only when the view and all its ancestors are visible, so hidden rows and
        // icons are left out.
        find(list, v -> v.getId() == id && v.isShown(), out);
        return out;
    }
}

/*
 * Exercises the picture viewer that a chat image opens. A second account posts an original-size
 * picture message to group 2003; the picture is a QR code PNG held in the backend store. The test
 * then logs in as 13800000001, waits for the message to sync into the local database, and opens
 * the chat and its picture viewer. It loads the original, forwards the picture to the 班车1号线 circle
 * through RedirectActivity, saves it to Constant.path and follows the QR code into a web view.
 * clickRow and texts are local helpers that read and click list rows built straight from the
 * adapter.
 */
package com.belvitec.fiberhome.newsmore;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.Constant;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.chat.ChatTestCase;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.moudle.activity.PhotoActivity555;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectActivity;
import com.belvitec.fiberhome.util.AESOperator;
import com.belvitec.fiberhome.util.FileSizeUtil;
import com.belvitec.opensource.litepal.crud.DataSupport;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static backend.BackendServer.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E17: the viewer a chat picture opens: view the original, forward it to a circle, save it, read its QR code. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatPhotoTest extends ChatTestCase {

    @Test
    public void originalForwardSaveAndQrCode() throws Exception {
        // The QR code encodes a server URL carrying the ad page address as its url parameter;
        // scanning it is what later starts the web view.
        String link = server.url() + "/qr?url=" + server.url() + "/html5page/web/ad1.html";
        final byte[] png = PhotoSetTest.qr(link);
        server.store().putFile("belvitec-common/chat/2003/images/20170610093000000001.png", png, "image/png");
        final String url = server.url() + "/belvitec-common/chat/2003/images/20170610093000000001.png";
        // The content is AES-encrypted JSON whose 300×300 sizes match the image that qr renders.
        JsonObject req = obj("msgId", "APP083", "groupId", 2003, "type", 2, "fileName", url, "isOriginal", true,
                "content", AESOperator.getInstance().encrypt("{\"w\":300,\"h\":300,\"width\":300,\"height\":300}"));
        // The post must answer code 0, or no picture message exists for the viewer.
        assertEquals(0, post("13800000004", 0, req).get("code").getAsInt()); // an original picture from 13800000004
        loginAs("13800000001", "123456");
        // Waits both for exactly one picture message (type 2) in group 2003 and for group 2002 to
        // be known locally, because the forward below targets 2002.
        waitFor(() -> DataSupport.where("groupId = 2003 and type = 2").count(QuanZiChatMessage.class) == 1
                && QuanZiController.getQuanZiGoup(2002) != null);
        ChatActivity chat = open(ChatActivity.class, ChatActivity.makeChatIntent(MyApplication.getApplication(), 2003, false));
        PhotoActivity555 photos = openPicture(chat);
        View page = ((ViewPager) photos.findViewById(R.id.view_pager)).getChildAt(0);
        final TextView original = (TextView) page.findViewById(R.id.large_pic);
        // The label shows the original's size, formatted by FileSizeUtil from the PNG's byte
        // length, so it must match the stored file exactly.
        waitFor(() -> ("查看原图 " + FileSizeUtil.FormetFileSize(png.length)).equals(original.getText().toString()));
        original.performClick();
        // The label hides once the original has loaded, which shows the click took effect.
        waitFor(() -> original.getVisibility() == View.GONE);

        View image = page.findViewById(R.id.image);
        image.performLongClick();
        PhotoSetTest.click(ShadowDialog.getLatestDialog(), "转发");
        // The forward screen is started for a result, but Robolectric does not launch it, so the
        // test opens it by hand from the recorded intent.
        ShadowActivity.IntentForResult forward = shadowOf(photos).getNextStartedActivityForResult();
        RedirectActivity redirect = open(RedirectActivity.class, forward.intent);
        // clickRow is retried inside waitFor, returning false until the circle list has a row
        // containing that name.
        waitFor(() -> clickRow((ListView) redirect.findViewById(R.id.list), "班车1号线"));
        PhotoSetTest.click(ShadowDialog.getLatestDialog(), "确定");
        // The forwarded message reaches the backend as one chat in group 2002 with picture type 2
        // and the same file URL.
        waitFor(() -> server.store().where("chats", "groupId", "2002").size() == 1);
        JsonObject sent = server.store().where("chats", "groupId", "2002").get(0);
        assertEquals(2, sent.get("contenttype").getAsInt());
        assertEquals(url, sent.get("fileurl").getAsString());
        assertEquals(10001, sent.get("userid").getAsLong());
        waitFor(() -> redirect.isFinishing());
        // Robolectric does not route results between activities, so the redirect's result code and
        // intent are handed to the viewer by hand; that result is what makes it toast 已发送.
        shadowOf(photos).receiveResult(forward.intent, shadowOf(redirect).getResultCode(), shadowOf(redirect).getResultIntent());
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());

        // Deleting first means the later length check can only pass on a fresh download.
        File saved = new File(Constant.path + "20170610093000000001.png");
        saved.delete();
        image.performLongClick();
        PhotoSetTest.click(ShadowDialog.getLatestDialog(), "保存到手机");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("成功下载到"));
        assertEquals(png.length, saved.length());

        image.performLongClick();
        final Dialog menu = ShadowDialog.getLatestDialog();
        // The QR entry appears in the menu only later, so the test waits for it before clicking.
        waitFor(() -> PhotoSetTest.find(menu.getWindow().getDecorView(), "识别图中的二维码") != null);
        PhotoSetTest.click(menu, "识别图中的二维码");
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(web.toString(), web.getComponent().getClassName().endsWith("WebViewActivity"));
    }

    /**
     * Builds each row anew with getView and a null convertView, then clicks the first row whose
     * text contains the name. For example, "班车1号线" matches a row reading "班车1号线\n12人\n". It
     * returns false when nothing matches, so waitFor polls again.
     */
    private static boolean clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                row.performClick();
                return true;
            }
        }
        return false;
    }

    /**
     * Concatenates every TextView under v depth-first, each followed by a newline; any other leaf
     * adds nothing. Callers test it with contains.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }
}

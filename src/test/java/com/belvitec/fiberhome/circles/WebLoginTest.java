/*
 * Turns scanned codes into circle joins and web logins through the circles page's
 * onActivityResult. One test renders circle codes with the QR activity and decodes them with the
 * scanner. It hands the scanner's result intent to the QuanZiFragment as a scan result. The other
 * test builds a result beginning with "uuid:" by hand. qrCode renders a code's bitmap, scan
 * decodes a bitmap into the scanner's result intent, and circlesPage finds the live fragment that
 * receives the results.
 */
package com.belvitec.fiberhome.circles;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.chat.ChatTestCase;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiFragment;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiQRcodeActivity;
import com.belvitec.fiberhome.moudle.quanzi.WeiChatLoginActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.opensource.obsessive.zbar.CaptureActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C17: the circles page's scan (扫一扫): a circle's QR code joins it; a web page's code logs the web client in. */
public class WebLoginTest extends ChatTestCase {

    @Test
    public void scanningACirclesQrCodeJoinsIt() {
        // Removing the member at index 1 takes 李华 out of circle 2001, so the company code has
        // something to join later.
        server.store().byId("circles", 2001).getAsJsonArray("members").remove(1); // 李华 left 研发部 earlier
        loginAs("13800000001", "123456");
        // Both codes are drawn while 10001 is logged in; the bitmaps are kept and only decoded
        // after switching users.
        Bitmap life = qrCode("2003", 5, "周末羽毛球");
        Bitmap company = qrCode("2001", 3, "研发部");

        loginAs("13800000002", "654321"); // 李华's phone scans them
        QuanZiFragment circles = circlesPage();
        Intent result = scan(life);
        // The scanner returns the group id and type joined by '#': 2003 and 5 give "2003#5".
        assertEquals("2003#5", result.getStringExtra("result"));
        // Request code 1 together with CaptureActivity.RESULT_CODE is the pair the fragment
        // handles as a scan result.
        circles.onActivityResult(1, CaptureActivity.RESULT_CODE, result);
        next(ChatActivity.class);
        assertEquals("成功进入圈子", ShadowToast.getTextOfLatestToast());
        // 李华 lands at index 2, after the circle's two existing members.
        JsonObject joined = server.store().byId("circles", 2003).getAsJsonArray("members").get(2).getAsJsonObject();
        assertEquals(10002, joined.get("userId").getAsLong());

        Intent result2 = scan(company);
        // Unlike the type 5 code, the company circle's result carries a third '#' field.
        assertEquals("2001#3#1", result2.getStringExtra("result")); // a company circle's code names the company
        circles.onActivityResult(1, CaptureActivity.RESULT_CODE, result2);
        next(ChatActivity.class);
        // 李华 takes index 1 again, the slot freed at the start of the test.
        assertEquals(10002, server.store().byId("circles", 2001).getAsJsonArray("members").get(1).getAsJsonObject().get("userId").getAsLong());

        // Replaying the first result asks to join 2003 again, which the server refuses with the
        // already-a-member toast.
        circles.onActivityResult(1, CaptureActivity.RESULT_CODE, result); // once more: already in it
        waitFor(() -> "所选成员已在圈子中".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** QuanZiInfoActivity's 二维码 row: the circle's code as QuanZiQRcodeActivity shows it. */
    private static Bitmap qrCode(String groupId, int type, String name) {
        QuanZiQRcodeActivity qr = open(QuanZiQRcodeActivity.class, new Intent(MyApplication.getApplication(), QuanZiQRcodeActivity.class)
                .putExtra("groupid", groupId).putExtra("type", type).putExtra("group_name", name));
        assertTrue(texts(qr).contains(name));
        // The casts expect the code's drawable to be a BitmapDrawable; any other drawable fails
        // the test with ClassCastException.
        return ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.quan_qr_code)).getDrawable()).getBitmap();
    }

    /** The app's scanner (扫一扫) given the picture: what it hands back to the circles page. */
    private static Intent scan(Bitmap code) {
        CaptureActivity scan = open(CaptureActivity.class, new Intent(MyApplication.getApplication(), CaptureActivity.class));
        // decode must report success, and the result intent is whatever the scanner set for its
        // caller.
        assertTrue(scan.decode(code));
        return shadowOf(scan).getResultIntent();
    }

    @Test
    public void scanningTheWebPageAndConfirmingLogsTheWebClientIn() {
        loginAs("13800000001", "123456");
        circlesPage().onActivityResult(1, CaptureActivity.RESULT_CODE, new Intent().putExtra("result", "uuid:page-42"));
        final WeiChatLoginActivity login = next(WeiChatLoginActivity.class);
        // The "uuid:" prefix is stripped before the value reaches the server: "uuid:page-42" is
        // stored as webUuid "page-42".
        assertEquals("page-42", server.store().byId("users", 10001).get("webUuid").getAsString());
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> texts(login).contains("网页版悠趣已登录"));
        // The login is recorded both in the app-wide flag and on the user's record in the store.
        assertTrue(MyApplication.getApplication().isWebLogin);
        assertTrue(server.store().byId("users", 10001).get("webLogin").getAsBoolean());
    }

    private static QuanZiFragment circlesPage() {
        final MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.menu_quanzi).performClick();
        // Waiting for at least one row ensures the circles fragment is attached and has loaded
        // before it is looked up.
        waitFor(() -> main.findViewById(R.id.quanzi_list) != null && rows((ListView) main.findViewById(R.id.quanzi_list)).size() > 0);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof QuanZiFragment) {
                return (QuanZiFragment) f;
            }
        }
        // Fails the test if no attached fragment is a QuanZiFragment.
        throw new AssertionError("no circles page");
    }
}

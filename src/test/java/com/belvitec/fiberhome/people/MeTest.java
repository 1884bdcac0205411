package com.belvitec.fiberhome.people;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.moudle.contacts.AddContactsActivity;
import com.belvitec.fiberhome.moudle.me.AddPersonActivity;
import com.belvitec.fiberhome.moudle.me.CleanActivity;
import com.belvitec.fiberhome.moudle.me.MyFamilyActivity2;
import com.belvitec.fiberhome.moudle.me.PayActivity;
import com.belvitec.fiberhome.moudle.me.QRCodeActivity;
import com.belvitec.fiberhome.util.QRUtils;
import com.belvitec.opensource.litepal.crud.DataSupport;
import com.belvitec.opensource.obsessive.zbar.CaptureActivity;
import android.content.ClipboardManager;
import android.webkit.WebView;
import org.robolectric.shadows.ShadowActivity;
import com.belvitec.fiberhome.moudle.me.EditNickNameActivity;
import com.belvitec.fiberhome.moudle.me.BoxEditActivity;
import com.belvitec.fiberhome.moudle.me.favorite.MyFavoriteListActivity;
import com.belvitec.fiberhome.moudle.me.FeedbackActivity;
import com.belvitec.fiberhome.moudle.me.EditSignActivity;
import com.belvitec.fiberhome.moudle.me.PersonalInfoActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area 5 personal-centre jobs (P8-P16), from the "me" tab of MainActivity. */
public class MeTest extends PeopleTestCase {

    /** Logs in, opens the "me" tab and clicks one of its entries; returns the intent it started. */
    static Intent meEntry(String mobile, String password, int entry) {
        loginAs(mobile, password);
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.menu_wo).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(entry).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static JsonObject user(long id) {
        return server.store().byId("users", id);
    }

    @Test
    public void profileNicknameSignatureAndAvatarAreSaved() throws Exception {
        Intent start = meEntry("13800000001", "123456", R.id.lay_user_info);
        assertEquals(PersonalInfoActivity.class.getName(), start.getComponent().getClassName());
        ActivityController<PersonalInfoActivity> c = Robolectric.buildActivity(PersonalInfoActivity.class, start).setup();
        PersonalInfoActivity info = c.get();
        assertTrue(texts(info).toString(), texts(info).contains("做好每一件小事"));

        info.findViewById(R.id.nickname).performClick();
        EditNickNameActivity nick = next(EditNickNameActivity.class);
        ((EditText) nick.findViewById(R.id.edit)).setText("一二三四五六七八九十一");
        find(nick.getWindow().getDecorView(), "保存").performClick();
        waitForToast("长度不能大于10位");
        ((EditText) nick.findViewById(R.id.edit)).setText("明仔");
        find(nick.getWindow().getDecorView(), "保存").performClick();
        waitForToast("保存成功");
        assertEquals("明仔", user(10001).get("nick").getAsString());

        info.findViewById(R.id.signLayout).performClick();
        EditSignActivity sign = next(EditSignActivity.class);
        ((EditText) sign.findViewById(R.id.edit)).setText("天天向上");
        ShadowToast.reset();
        find(sign.getWindow().getDecorView(), "保存").performClick();
        waitForToast("保存成功");
        assertEquals("天天向上", user(10001).get("intro").getAsString());

        // the cropped picture comes back to the (singleTask) profile screen: uploaded to OSS, then APP027
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        c.newIntent(new Intent().putExtra("picType", ".png").putExtra("picPath", picture.getAbsolutePath()));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user(10001).get("txpic").getAsString().startsWith("user/10001_");
            }
        });
        assertNotNull(server.store().file("belvitec-common/" + user(10001).get("txpic").getAsString()));
    }

    @Test
    public void feedbackOfAChosenTypeIsSent() {
        final FeedbackActivity feedback = open(FeedbackActivity.class, meEntry("13800000001", "123456", R.id.lay_feedback));
        waitForText(feedback, "程序错误");
        feedback.findViewById(R.id.feedback_commit).performClick();
        waitForToast("请先填写反馈内容");
        clickRow(feedback, "程序错误");
        ((EditText) feedback.findViewById(R.id.edit)).setText("打开消息时闪退");
        feedback.findViewById(R.id.feedback_commit).performClick();
        waitForToast("反馈成功");
        JsonObject sent = server.store().find("feedbacks", "content", "打开消息时闪退");
        assertEquals(2, sent.get("feedbackType").getAsInt());
        assertEquals(10001, sent.get("userId").getAsInt());
    }

    @Test
    public void awardQrCodeScannedFromAddFriendOpensThePrizePage() {
        loginAs("13800000001", "123456");
        AddContactsActivity add = open(AddContactsActivity.class, new Intent());
        clickRow(add, "扫一扫");
        ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        // the camera sees the QR code of an award page
        String award = server.url().replace("http:", "https:") + "/html5page/award.html";
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        assertTrue(capture.decode(QRUtils.createQRImage(award)));
        assertEquals(CaptureActivity.RESULT_CODE, shadowOf(capture).getResultCode());
        shadowOf(add).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        PayActivity pay = next(PayActivity.class);
        WebView page = (WebView) pay.findViewById(R.id.webview);
        assertEquals(award + "?userid=10001&username=王小明", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void shareTheAppCopiesTheDownloadLink() {
        QRCodeActivity qr = open(QRCodeActivity.class, meEntry("13800000001", "123456", R.id.lay_my_qrcode));
        qr.findViewById(R.id.lay_share_copy).performClick();
        waitForToast("下载链接地址已复制到剪切板");
        ClipboardManager clip = (ClipboardManager) qr.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(server.url() + "/download.html", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void cleanClearsTheCacheAndTheChatMessages() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "belvitec/page.bin");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[4096]);
        out.close();
        CleanActivity clean = open(CleanActivity.class, meEntry("13800000001", "123456", R.id.lay_clean));
        assertTrue(texts(clean).toString(), texts(clean).toString().contains("已清理临时文件"));
        assertFalse(cached.exists());
        assertEquals(0, DataSupport.count(QuanZiChatMessage.class));
    }

    @Test
    public void legacyFamilyListsMyFamilyAndAddsOneByMobile() {
        final MyFamilyActivity2 family = open(MyFamilyActivity2.class, meEntry("13800000001", "123456", R.id.lay_my_family));
        waitForText(family, "陈静");
        final AddPersonActivity add = open(AddPersonActivity.class, new Intent().putExtra("type", "妹妹"));
        ((EditText) add.findViewById(R.id.family_name)).setText("李华");
        ((EditText) add.findViewById(R.id.family_number)).setText("13800000002");
        ((EditText) add.findViewById(R.id.family_re)).setText("好帮手");
        find(add.getWindow().getDecorView(), "添加").performClick();
        waitForToast("已经向手机13800000002发送了一条验证码短信");
        assertEquals("家人", relation(10001, 10002).get("kind").getAsString());
        assertEquals("妹妹", relation(10001, 10002).get("relation").getAsString());
    }

    @Test
    public void favouriteIsListedAndUnfavourited() {
        server.store().add("favorites", backend.BackendServer.obj("userId", 10001, "type", 3, "title", "周末去爬山",
                "createdate", "2017-06-05 10:00:00", "chat", backend.BackendServer.obj("name", "李华", "type", 10,
                        "content", "周末去爬山", "txpic", "avatar/10002.png")));
        final MyFavoriteListActivity list = open(MyFavoriteListActivity.class, meEntry("13800000001", "123456", R.id.lay_my_favorite));
        waitForText(list, "周末去爬山");
        assertTrue(texts(list).contains("李华"));
        rowOf(list, "周末去爬山").performLongClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消收藏").performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitForToast("取消收藏成功");
        assertEquals(0, server.store().where("favorites", "userId", 10001).size());
    }

    @Test
    public void boxQrCodeScannedBindsTheTvBox() {
        loginAs("13800000001", "123456");
        AddContactsActivity add = open(AddContactsActivity.class, new Intent());
        clickRow(add, "扫一扫");
        ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        assertTrue(capture.decode(QRUtils.createQRImage("mac=00:1A:2B:3C:4D:5E&nick=客厅盒子&version=2.1")));
        shadowOf(add).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        BoxEditActivity edit = next(BoxEditActivity.class);
        ((EditText) edit.findViewById(R.id.ed_name)).setText("客厅电视");
        edit.findViewById(R.id.btn_submit).performClick();
        waitForToast("绑定成功");
        JsonObject box = server.store().find("boxes", "mac", "00:1A:2B:3C:4D:5E");
        assertEquals("客厅电视", box.get("nick").getAsString());
        assertEquals(10001, box.get("userId").getAsInt());
        assertEquals("2.1", box.get("version").getAsString());
    }
}

/*
 * Drives the personal-centre screens end to end under Robolectric, checking both what the screen
 * shows and what the server's store holds afterwards. Most tests reach their screen through
 * meEntry, which clicks the "me" tab and then one entry and hands back the intent that click
 * started. Each test then works the views and waits for a toast or text before asserting on store
 * records. Some expected records are never added in this file, such as user 10001 and the box with
 * the mac used below, so they must already be in the store. keepMessage and picture create the
 * favourites and image files the tests need.
 */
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
import com.belvitec.fiberhome.moudle.me.BoxInfoActivity;
import com.belvitec.fiberhome.moudle.me.MyRichesActivity;
import com.belvitec.fiberhome.moudle.me.favorite.FavoriteMessageImgItem;
import com.belvitec.fiberhome.moudle.me.favorite.msgdetail.FavoriteMsgDetailActivity;
import com.belvitec.fiberhome.moudle.me.photo.LocalMedia;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.chat.PhotoAndVideoChooseActivity;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectActivity;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.util.AESOperator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static backend.BackendServer.obj;
import static org.robolectric.Shadows.shadowOf;

/** Area 5 personal-centre jobs (P8-P16), from the "me" tab of MainActivity. */
public class MeTest extends PeopleTestCase {

    /** Logs in, opens the "me" tab and clicks one of its entries; returns the intent it started. */
    static Intent meEntry(String mobile, String password, int entry) {
        loginAs(mobile, password);
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.menu_wo).performClick();
        // Runs the work posted by the tab click before the entry is looked up, so the entry's view
        // is in place when it is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(entry).performClick();
        // Robolectric removes the intent from the application's started-activity queue as it
        // returns it, and returns null when the entry click started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Reads the record as the store holds it now, so assertions see what the app's requests saved
     * rather than what the screen shows.
     */
    static JsonObject user(long id) {
        return server.store().byId("users", id);
    }

    @Test
    public void profileNicknameSignatureAndAvatarAreSaved() throws Exception {
        Intent start = meEntry("13800000001", "123456", R.id.lay_user_info);
        assertEquals(PersonalInfoActivity.class.getName(), start.getComponent().getClassName());
        // The controller is kept because the avatar step later needs it to deliver a new intent to
        // this same activity.
        ActivityController<PersonalInfoActivity> c = Robolectric.buildActivity(PersonalInfoActivity.class, start).setup();
        PersonalInfoActivity info = c.get();
        assertTrue(texts(info).toString(), texts(info).contains("做好每一件小事"));

        info.findViewById(R.id.nickname).performClick();
        EditNickNameActivity nick = next(EditNickNameActivity.class);
        ((EditText) nick.findViewById(R.id.edit)).setText("一二三四五六七八九十一");
        // The text entered above has 11 characters, one more than the 10 allowed by the expected
        // toast, so this save must be refused.
        find(nick.getWindow().getDecorView(), "保存").performClick();
        waitForToast("长度不能大于10位");
        ((EditText) nick.findViewById(R.id.edit)).setText("明仔");
        find(nick.getWindow().getDecorView(), "保存").performClick();
        waitForToast("保存成功");
        // Reading the store's "nick" field shows that the second save reached the server, not just
        // the screen.
        assertEquals("明仔", user(10001).get("nick").getAsString());

        info.findViewById(R.id.signLayout).performClick();
        EditSignActivity sign = next(EditSignActivity.class);
        ((EditText) sign.findViewById(R.id.edit)).setText("天天向上");
        // Both saves show the same success toast, and waitForToast only compares the latest toast.
        // Without this reset, the nickname's toast would satisfy the wait before the signature
        // request had finished.
        ShadowToast.reset();
        find(sign.getWindow().getDecorView(), "保存").performClick();
        waitForToast("保存成功");
        assertEquals("天天向上", user(10001).get("intro").getAsString());

        // the cropped picture comes back to the (singleTask) profile screen: uploaded to OSS, then APP027
        File picture = picture("crop.png");
        // Delivers picType and picPath to the running profile screen through onNewIntent, as a
        // crop screen returning its result would.
        c.newIntent(new Intent().putExtra("picType", ".png").putExtra("picPath", picture.getAbsolutePath()));
        // The upload and the profile update run asynchronously, so the test polls until txpic
        // holds a key with this user's prefix.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user(10001).get("txpic").getAsString().startsWith("user/10001_");
            }
        });
        // The uploaded bytes are looked up under the bucket prefix plus that key, which proves the
        // file was stored and not only its name.
        assertNotNull(server.store().file("belvitec-common/" + user(10001).get("txpic").getAsString()));
    }

    @Test
    public void feedbackOfAChosenTypeIsSent() {
        final FeedbackActivity feedback = open(FeedbackActivity.class, meEntry("13800000001", "123456", R.id.lay_feedback));
        waitForText(feedback, "程序错误");
        // Committing before any content is entered must give the "fill in content first" toast,
        // and nothing is sent yet.
        feedback.findViewById(R.id.feedback_commit).performClick();
        waitForToast("请先填写反馈内容");
        // clickRow performs a ListView item click, so the type is chosen through the list's item
        // listener, as a tap would choose it.
        clickRow(feedback, "程序错误");
        ((EditText) feedback.findViewById(R.id.edit)).setText("打开消息时闪退");
        feedback.findViewById(R.id.feedback_commit).performClick();
        waitForToast("反馈成功");
        JsonObject sent = server.store().find("feedbacks", "content", "打开消息时闪退");
        // The row chosen above is expected to reach the server as feedback type 2.
        assertEquals(2, sent.get("feedbackType").getAsInt());
        assertEquals(10001, sent.get("userId").getAsInt());
    }

    @Test
    public void awardQrCodeScannedFromAddFriendOpensThePrizePage() {
        loginAs("13800000001", "123456");
        AddContactsActivity add = open(AddContactsActivity.class, new Intent());
        clickRow(add, "扫一扫");
        // Keeps the scan request so its result can be handed back against the same intent later.
        ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        // the camera sees the QR code of an award page
        String award = server.url().replace("http:", "https:") + "/html5page/award.html";
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // decode is given a QR image generated from that URL and must report a hit.
        assertTrue(capture.decode(QRUtils.createQRImage(award)));
        assertEquals(CaptureActivity.RESULT_CODE, shadowOf(capture).getResultCode());
        // Feeds the capture screen's result code and intent back to the add-contacts screen as the
        // answer to its scan request.
        shadowOf(add).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        PayActivity pay = next(PayActivity.class);
        WebView page = (WebView) pay.findViewById(R.id.webview);
        // The prize page is expected to load the scanned URL with the logged-in user's id and name
        // added as query parameters.
        assertEquals(award + "?userid=10001&username=王小明", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void shareTheAppCopiesTheDownloadLink() {
        QRCodeActivity qr = open(QRCodeActivity.class, meEntry("13800000001", "123456", R.id.lay_my_qrcode));
        qr.findViewById(R.id.lay_share_copy).performClick();
        waitForToast("下载链接地址已复制到剪切板");
        ClipboardManager clip = (ClipboardManager) qr.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The first item of the primary clip must hold the server's download page address.
        assertEquals(server.url() + "/download.html", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void cleanClearsTheCacheAndTheChatMessages() throws Exception {
        // A 4096-byte file under the external cache directory gives the clean screen something to
        // delete.
        File cached = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "belvitec/page.bin");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[4096]);
        out.close();
        CleanActivity clean = open(CleanActivity.class, meEntry("13800000001", "123456", R.id.lay_clean));
        // No button is clicked: opening the clean screen is enough for the cache file and the chat
        // messages to be gone.
        assertTrue(texts(clean).toString(), texts(clean).toString().contains("已清理临时文件"));
        assertFalse(cached.exists());
        assertEquals(0, DataSupport.count(QuanZiChatMessage.class));
    }

    @Test
    public void legacyFamilyListsMyFamilyAndAddsOneByMobile() {
        final MyFamilyActivity2 family = open(MyFamilyActivity2.class, meEntry("13800000001", "123456", R.id.lay_my_family));
        waitForText(family, "陈静");
        // The add screen is opened directly with a type extra, and that extra is expected to come
        // back as the relation field below.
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
        // Adds one favourite of type 3 with an embedded chat whose content is stored as it is, not
        // encrypted.
        server.store().add("favorites", backend.BackendServer.obj("userId", 10001, "type", 3, "title", "周末去爬山",
                "createdate", "2017-06-05 10:00:00", "chat", backend.BackendServer.obj("name", "李华", "type", 10,
                        "content", "周末去爬山", "txpic", "avatar/10002.png")));
        final MyFavoriteListActivity list = open(MyFavoriteListActivity.class, meEntry("13800000001", "123456", R.id.lay_my_favorite));
        waitForText(list, "周末去爬山");
        assertTrue(texts(list).contains("李华"));
        rowOf(list, "周末去爬山").performLongClick();
        // The long click opened a menu dialog, and this picks the unfavourite action in it.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消收藏").performClick();
        // The latest dialog is now the confirmation dialog that the menu action opened.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitForToast("取消收藏成功");
        // After the confirmation, the user has no favourites left in the store.
        assertEquals(0, server.store().where("favorites", "userId", 10001).size());
    }

    @Test
    public void boxQrCodeScannedBindsTheTvBox() {
        loginAs("13800000001", "123456");
        AddContactsActivity add = open(AddContactsActivity.class, new Intent());
        clickRow(add, "扫一扫");
        ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The QR payload carries mac, nick and version as &-separated pairs.
        assertTrue(capture.decode(QRUtils.createQRImage("mac=00:1A:2B:3C:4D:5E&nick=客厅盒子&version=2.1")));
        shadowOf(add).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        BoxEditActivity edit = next(BoxEditActivity.class);
        ((EditText) edit.findViewById(R.id.ed_name)).setText("客厅电视");
        edit.findViewById(R.id.btn_submit).performClick();
        waitForToast("绑定成功");
        JsonObject box = server.store().find("boxes", "mac", "00:1A:2B:3C:4D:5E");
        // The box is bound with the name typed on the edit screen, not the nick from the QR code,
        // while version 2.1 still comes from the code.
        assertEquals("客厅电视", box.get("nick").getAsString());
        assertEquals(10001, box.get("userId").getAsInt());
        assertEquals("2.1", box.get("version").getAsString());
    }

    /** A chat message of 李华's I kept (type 3 text, 8 image), its text encrypted as chats are. */
    static void keepMessage(int type, String text) {
        // A favourite of type 8 embeds a chat of type 2 and any other type embeds type 1; for
        // example, keepMessage(8, ...) stores chat type 2. The content is encrypted with
        // AESOperator so that the list must decrypt it, as it does for real chats.
        server.store().add("favorites", obj("userId", 10001, "type", type, "title", text, "createdate", "2017-06-05 10:00:00",
                "chat", obj("name", "李华", "userid", 10002, "type", type == 8 ? 2 : 1, "content", AESOperator.getInstance().encrypt(text),
                        "fileurl", "avatar/10002.png", "txpic", "avatar/10002.png")));
    }

    /** Waits for the favourites list to show its rows' check boxes (after "更多"). */
    static void choosing(final Activity list) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every kept message shows the same sender name, so rowOf returns the first such
                // row. Its first child group's first child is the check box.
                ViewGroup row = (ViewGroup) ((ViewGroup) rowOf(list, "李华")).getChildAt(0);
                // The check box becomes visible only once the list is in selection mode.
                return row.getChildAt(0).getVisibility() == View.VISIBLE;
            }
        });
    }

    static File picture(String name) throws Exception {
        // The file goes in the app's cache directory, and a second call with the same name
        // overwrites it.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(picture);
        // A blank 40 by 40 bitmap is enough to produce a real PNG file that can be uploaded. PNG
        // is lossless, so the quality value of 100 has no effect.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return picture;
    }

    @Test
    public void favouritesOpenThePageOfTheirKind() {
        // Seeds one favourite of each kind: a text message (3), a picture (8) and a news item (1)
        // that points at target 101.
        keepMessage(3, "周末去爬山");
        keepMessage(8, "[图片]");
        server.store().add("favorites", obj("userId", 10001, "type", 1, "title", "悠趣科技发布年度新品", "targetId", "101",
                "createdate", "2017-06-06 10:00:00"));
        MyFavoriteListActivity list = open(MyFavoriteListActivity.class, meEntry("13800000001", "123456", R.id.lay_my_favorite));
        waitForText(list, "周末去爬山");

        rowOf(list, "周末去爬山").performClick();
        FavoriteMsgDetailActivity text = next(FavoriteMsgDetailActivity.class);
        assertTrue(texts(text).toString(), texts(text).containsAll(java.util.Arrays.asList("周末去爬山", "李华")));

        rowOf(list, "悠趣科技发布年度新品").performClick();
        // The news row must start the news detail screen with newsId taken from the favourite's
        // targetId, 101.
        assertEquals("101", nextStarted(InfoDetailActivity.class).getStringExtra("newsId"));

        ViewGroup rows = (ViewGroup) list.findViewById(R.id.list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The picture row shows no distinctive text, so it is found by its item class instead
            // of with rowOf.
            if (rows.getChildAt(i) instanceof FavoriteMessageImgItem) { // the picture kept
                rows.getChildAt(i).performClick();
            }
        }
        FavoriteMsgDetailActivity picture = next(FavoriteMsgDetailActivity.class);
        assertNotNull(picture.findViewById(R.id.img));
        // The picture's detail screen shows an image view and not the text message's content.
        assertFalse(texts(picture).contains("周末去爬山"));
    }

    @Test
    public void chosenFavouritesAreDeletedTogether() {
        keepMessage(3, "周末去爬山");
        keepMessage(3, "记得带水");
        keepMessage(3, "八点集合");
        final MyFavoriteListActivity list = open(MyFavoriteListActivity.class, meEntry("13800000001", "123456", R.id.lay_my_favorite));
        waitForText(list, "记得带水");
        // Selection mode is entered through the long-click menu's "more" action followed by
        // choosing.
        rowOf(list, "八点集合").performLongClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "更多").performClick();
        choosing(list);
        // Delete stays disabled until at least one row is chosen.
        assertFalse(list.findViewById(R.id.delete).isEnabled());
        // In selection mode, clicking a row toggles its check box instead of opening the row.
        rowOf(list, "记得带水").performClick();
        rowOf(list, "八点集合").performClick();
        list.findViewById(R.id.delete).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitForToast("取消收藏成功");
        // Only the row that was not chosen remains.
        assertEquals(1, server.store().where("favorites", "userId", 10001).size());
        assertEquals("周末去爬山", server.store().where("favorites", "userId", 10001).get(0).get("title").getAsString());
        assertFalse(texts(list).contains("记得带水"));
        assertTrue(texts(list).contains("周末去爬山"));
    }

    @Test
    public void chosenFavouritesAreForwardedToACircle() {
        keepMessage(3, "周末去爬山");
        keepMessage(3, "记得带水");
        loginAs("13800000001", "123456"); // (not through the main screen: its circles tab, never shown, has no list for the sent messages)
        final MyFavoriteListActivity list = open(MyFavoriteListActivity.class, new Intent());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Also waits for group 2002 to be loaded into QuanZiController, because forwarding
                // needs its target circle to be known.
                return texts(list).contains("记得带水") && QuanZiController.getQuanZiGoup(2002) != null;
            }
        });
        rowOf(list, "周末去爬山").performLongClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "更多").performClick();
        choosing(list);
        rowOf(list, "周末去爬山").performClick();
        rowOf(list, "记得带水").performClick();
        list.findViewById(R.id.redirect).performClick();
        RedirectActivity redirect = next(RedirectActivity.class);
        waitForText(redirect, "班车1号线");
        rowOf(redirect, "班车1号线").performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The store keeps the group id as a string, and one chat record is expected for
                // each forwarded favourite, two in all.
                return server.store().where("chats", "groupId", "2002").size() == 2;
            }
        });
        List<String> sent = new ArrayList<>();
        for (JsonObject chat : server.store().where("chats", "groupId", "2002")) {
            // Chat contents are stored encrypted, so they are decrypted before being compared with
            // the favourites' texts. Each chat must also carry the sender id 10001.
            sent.add(AESOperator.getInstance().decrypt(chat.get("content").getAsString()));
            assertEquals(10001, chat.get("userid").getAsLong());
        }
        assertTrue(sent.toString(), sent.containsAll(java.util.Arrays.asList("周末去爬山", "记得带水")));
    }

    @Test
    public void feedbackWithPicturesUploadsThemAndSendsTheirNames() throws Exception {
        final FeedbackActivity feedback = open(FeedbackActivity.class, meEntry("13800000001", "123456", R.id.lay_feedback));
        waitForText(feedback, "程序错误");
        ((GridView) feedback.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.feedback_item_add).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(PhotoAndVideoChooseActivity.class.getName(), choose.intent.getComponent().getClassName());
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            chosen.add(new LocalMedia(picture("shot" + i + ".png").getAbsolutePath()));
        }
        // Answers the chooser request with RESULT_OK and a photo_list of three LocalMedia files,
        // as a finished choice would.
        shadowOf(feedback).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().putExtra("photo_list", chosen));

        clickRow(feedback, "程序错误");
        ((EditText) feedback.findViewById(R.id.edit)).setText("截图里的按钮点不动");
        feedback.findViewById(R.id.feedback_commit).performClick();
        waitForToast("反馈成功");
        JsonObject sent = server.store().find("feedbacks", "content", "截图里的按钮点不动");
        // Each of the three pictures must be uploaded under the feedback/ prefix, and its key must
        // be sent in imageUrl.
        assertEquals(3, sent.getAsJsonArray("imageUrl").size());
        for (com.google.gson.JsonElement name : sent.getAsJsonArray("imageUrl")) {
            assertTrue(name.getAsString(), name.getAsString().startsWith("feedback/"));
            assertNotNull(server.store().file("belvitec-common/" + name.getAsString()));
        }
    }

    @Test
    public void tvBoxIsRenamedAndUnboundFromMyBoxes() {
        // The controller is kept so the boxes list can be paused and resumed later.
        ActivityController<MyFamilyActivity2> c = Robolectric.buildActivity(MyFamilyActivity2.class,
                meEntry("13800000001", "123456", R.id.lay_my_family)).setup();
        MyFamilyActivity2 family = c.get();
        // Switches the family screen to its box list.
        family.findViewById(R.id.tv_box).performClick();
        waitForText(family, "客厅的盒子");
        clickRow(family, "客厅的盒子");
        BoxInfoActivity box = next(BoxInfoActivity.class);
        assertTrue(texts(box).toString(), texts(box).contains("盒子编号：00:1A:2B:3C:4D:5E"));
        ((EditText) box.findViewById(R.id.ed_name)).setText("");
        box.findViewById(R.id.btn_submit).performClick();
        waitForToast("盒子名称不能为空");
        ((EditText) box.findViewById(R.id.ed_name)).setText("卧室盒子");
        box.findViewById(R.id.btn_submit).performClick();
        waitForToast("修改成功");
        assertEquals("卧室盒子", server.store().find("boxes", "mac", "00:1A:2B:3C:4D:5E").get("nick").getAsString());

        // back on my boxes (listed again on resume): unbind it from its page's trash menu
        c.pause().resume();
        waitForText(family, "卧室盒子");
        clickRow(family, "卧室盒子");
        box = next(BoxInfoActivity.class);
        ((TitleView) box.findViewById(R.id.titleView)).getLayRight().getChildAt(0).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "解绑").performClick();
        waitForToast("解绑成功");
        // Once unbound, the box's record is removed from the store.
        assertEquals(null, server.store().find("boxes", "mac", "00:1A:2B:3C:4D:5E"));
    }

    @Test
    public void richesPageOfTheStandInIsLoadedForMe() throws Exception {
        MyRichesActivity riches = open(MyRichesActivity.class, meEntry("13800000001", "123456", R.id.lay_my_riches));
        String url = shadowOf((WebView) riches.findViewById(R.id.webview)).getLastLoadedUrl();
        String host = server.url() + "/c/1";
        // Only the start of the query is fixed here, because the isFamily value is left open.
        assertTrue(url, url.startsWith(host + "/html5page/web/wealth.html?userId=10001&isFamily="));
        // The page is given the host with a trailing slash as its base URL for its own requests.
        assertTrue(url, url.contains("&baseurl=" + host + "/&"));
        // the page the stand-in serves there, and what its script asks baseurl for the user in the URL
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(read(page).contains("msgId: \"WEALTH\""));
        HttpURLConnection ask = (HttpURLConnection) new URL(host + "/app/service.do").openConnection();
        ask.setDoOutput(true);
        // Posts the form field "text" holding URL-encoded JSON, which is the request the page's
        // script makes to its base URL.
        ask.getOutputStream().write(("text=" + java.net.URLEncoder.encode("{\"msgId\":\"WEALTH\",\"userId\":\"10001\"}", "UTF-8")).getBytes("UTF-8"));
        JsonObject wealth = com.google.gson.JsonParser.parseString(read(ask)).getAsJsonObject().getAsJsonObject("resultMap");
        assertEquals("120", wealth.get("treasure").getAsString());
        assertEquals("860", wealth.get("point").getAsString());
    }

    /** Has kept a chat file (a PDF) and opens my favourites: its row shows the file's name and "PDF" with its length. */
    @Test
    public void keptChatFileIsListedByItsName() {
        keepMessage(3, "周末去爬山");
        // The file message's content is encrypted JSON that holds the file's name and its length.
        String file = AESOperator.getInstance().encrypt("{\"name\":\"年度报告.pdf\",\"length\":\"2.5M\"}");
        server.store().add("favorites", obj("userId", 10001, "type", 11, "title", "李华", "createdate", "2017-06-06 10:00:00",
                "chat", obj("name", "李华", "userid", 10002, "type", 9, "content", file, "txpic", "avatar/10002.png")));
        MyFavoriteListActivity list = open(MyFavoriteListActivity.class, meEntry("13800000001", "123456", R.id.lay_my_favorite));
        waitForText(list, "周末去爬山");
        assertTrue(texts(list).toString(), texts(list).contains("年度报告.pdf"));
        // The row is expected to show the file's type label together with the length from the
        // JSON.
        assertTrue(texts(list).contains("PDF 2.5M"));
    }

    static String read(HttpURLConnection c) throws Exception {
        // The \A delimiter makes the whole stream a single token, so one call to next() reads the
        // entire body. An empty body makes next() throw NoSuchElementException.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}

/*
 * Checks the two image viewers for news pictures. One test stores a three-picture atlas and opens
 * OnlyAtlasActivity, checking the n/N indicator, the captions, the reader record and paging. The
 * other stores a two-picture article, opens InfoDetailActivity and taps its second picture to
 * reach PhotoActivity222. Both tests store copies of the same QR code PNG and pass the viewer's
 * current image to saveSendAndReadQr. That helper runs the long-press menu three times: save, send
 * to a friend, read the QR code. qr and click are package-level helpers that ChatPhotoTest reuses.
 */
package com.belvitec.fiberhome.newsmore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.belvitec.R;
import com.belvitec.fiberhome.AppTestCase;
import com.belvitec.fiberhome.base.Constant;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;
import com.belvitec.fiberhome.moudle.zixun.OnlyAtlasActivity;
import com.belvitec.fiberhome.moudle.zixun.PhotoActivity222;
import com.google.gson.JsonArray;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static backend.BackendServer.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * N11: a photo set (APP180) with captions and n/N, and the image viewer an article's picture opens; a long press
 * saves, sends to a friend, reads a QR code.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSetTest extends AppTestCase {

    @Test
    public void photoSetCaptionsAndLongPress() throws Exception {
        loginAs("13800000001", "123456");
        String link = server.url() + "/qr?url=" + server.url() + "/html5page/web/ad1.html";
        JsonArray pictures = new JsonArray();
        String[] captions = {"开幕式", "接力赛", "颁奖"};
        // Three copies of the same QR image are stored under the company file prefix and listed in
        // attachList with relative urls and a caption each, so i = 2 gives news/190-2.png
        // captioned 接力赛.
        for (int i = 1; i <= 3; i++) {
            server.store().putFile("belvitec-c1/news/190-" + i + ".png", qr(link), "image/png");
            pictures.add(obj("url", "news/190-" + i + ".png", "descrip", captions[i - 1], "type", "3"));
        }
        server.store().add("news", obj("id", 190, "companyId", 1, "type", 2, "objectType", 1, "isAtlas", true,
                "title", "春季运动会", "digest", "运动会图集", "createdate", "2017-04-20 10:00:00",
                "updateTime", "2017-04-20 10:00:00", "isComment", true, "isshare", true, "isinnershare", false,
                "titleImage", Arrays.asList("news/190-1.png"), "attachList", pictures));

        // The extras select the news id, start at picture 0 and flag the screen as opened from a
        // photo set.
        Bundle b = new Bundle(); // as FavoriteHelper / the feed open a photo set
        b.putString("newsId", "190");
        b.putInt("position", 0);
        b.putInt("position2", 0);
        b.putBoolean("isOpenFromTuJi", true);
        final OnlyAtlasActivity atlas = open(OnlyAtlasActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnlyAtlasActivity.class).putExtras(b));
        // 1/3 is the indicator for the first of the three pictures.
        NewsSearchTest.shows(atlas, "1/3");
        assertTrue(texts(atlas).contains("开幕式"));
        // Opening the atlas records exactly one reader on news 190 in the backend store.
        assertEquals(1, server.store().byId("news", 190).getAsJsonArray("readers").size());

        ViewPager pager = (ViewPager) atlas.findViewById(R.id.view_pager);
        final View image = pager.getChildAt(0).findViewById(R.id.image);

        // The first page's image is saved as 190-1.png, the name of its stored file.
        saveSendAndReadQr(atlas, image, "190-1.png");

        // Paging moves both the indicator and the caption to the second picture.
        pager.setCurrentItem(1);
        NewsSearchTest.shows(atlas, "2/3");
        assertTrue(texts(atlas).contains("接力赛"));
    }

    @Test
    public void articleImageOpensViewer() throws Exception {
        loginAs("13800000001", "123456");
        String link = server.url() + "/qr?url=" + server.url() + "/html5page/web/ad1.html";
        server.store().putFile("belvitec-c1/news/191-1.png", qr(link), "image/png");
        server.store().putFile("belvitec-c1/news/191-2.png", qr(link), "image/png");
        JsonArray pictures = new JsonArray();
        pictures.add(obj("url", "news/191-1.png", "descrip", "新厂房", "type", "0"));
        pictures.add(obj("url", "news/191-2.png", "descrip", "生产线", "type", "0"));
        server.store().add("news", obj("id", 191, "companyId", 1, "type", 2, "objectType", 1, "isAtlas", false,
                "title", "新厂房落成", "digest", "新厂房图片", "createdate", "2017-04-21 10:00:00",
                "updateTime", "2017-04-21 10:00:00", "isComment", true, "isshare", true, "isinnershare", false,
                "content", "<html><body><p>新厂房落成。</p></body></html>",
                "titleImage", Arrays.asList("news/191-1.png"), "attachList", pictures));

        // Type 2 is added to the article intent so InfoDetailActivity lays it out with its picture
        // row.
        Intent article = ShareFavoriteTest.article("191").putExtra("type", 2); // a picture article from the feed
        InfoDetailActivity info = open(InfoDetailActivity.class, article);
        NewsSearchTest.shows(info, "生产线");
        ((ViewGroup) info.findViewById(R.id.zixun_icon_view)).getChildAt(1).performClick();
        // Tapping the second picture opens the viewer on index 1, hence 2/2 and the caption 生产线.
        final PhotoActivity222 viewer = next(PhotoActivity222.class);
        NewsSearchTest.shows(viewer, "2/2");
        assertTrue(texts(viewer).contains("生产线"));

        ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
        View image = pager.getChildAt(0).findViewById(R.id.image); // the menu acts on the page shown
        // The saved file name is the second picture's, 191-2.png, because the menu acts on the
        // picture shown.
        saveSendAndReadQr(viewer, image, "191-2.png");

        pager.setCurrentItem(0);
        NewsSearchTest.shows(viewer, "1/2");
        assertTrue(texts(viewer).contains("新厂房"));
    }

    /** The viewer's long-press menu on the image shown: save it, send it to a friend, read the QR code in it. */
    private static void saveSendAndReadQr(Activity screen, View image, String file) {
        // Deleting the file first makes the size check below prove a fresh download.
        new File(Constant.path + file).delete();
        image.performLongClick();
        click(ShadowDialog.getLatestDialog(), "保存图片");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("成功下载到");
            }
        });
        // A length above zero is enough here because the file is named after the stored picture.
        assertTrue(new File(Constant.path + file).length() > 0);

        image.performLongClick();
        click(ShadowDialog.getLatestDialog(), "发送给好友");
        // The send entry starts a redirect screen for a result; only the target class is checked,
        // so no friend is picked.
        Intent send = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertTrue(send.getComponent().getClassName().contains("Redirect"));

        image.performLongClick();
        final Dialog menu = ShadowDialog.getLatestDialog();
        // The QR entry appears in the menu only later, so the test waits for it before clicking.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(menu.getWindow().getDecorView(), "识别图中的二维码") != null;
            }
        });
        click(menu, "识别图中的二维码");
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(web.toString(), web.getComponent().getClassName().endsWith("WebViewActivity"));
    }

    /**
     * Encodes the text as a 300×300 QR code and writes it out as PNG bytes for the backend store.
     */
    static byte[] qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Set modules become black (0) and all others white (0xffffff), the plain contrast
                // a QR reader expects.
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * Finds the dialog's view showing this text and fails with the text as the message if none is
     * found. It then climbs to the nearest ancestor with a click listener, because the matched
     * text view may sit inside the clickable menu item.
     */
    static void click(Dialog d, String text) {
        View v = find(d.getWindow().getDecorView(), text);
        assertTrue(text, v != null);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}

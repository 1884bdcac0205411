package com.belvitec.fiberhome.newsmore;

import android.app.Dialog;
import android.os.Looper;

import com.belvitec.R;
import com.belvitec.fiberhome.AppTestCase;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** N12: a video article played inline after the non-WiFi warning; its play is reported with APP110 on leaving. */
public class VideoTest extends AppTestCase {

    @Test
    public void playInlineAfterWarningAndReportThePlay() {
        loginAs("13800000001", "123456");
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() { // a one-minute video
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        android.content.Intent intent = ShareFavoriteTest.article("105").putExtra("type", 3);
        ActivityController<InfoDetailActivity> c = Robolectric.buildActivity(InfoDetailActivity.class, intent).setup();
        InfoDetailActivity info = c.get();
        NewsSearchTest.shows(info, "新品发布会直播回放");

        info.findViewById(R.id.img_play).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(PhotoSetTest.find(warning.getWindow().getDecorView(),
                "当前处于非Wi-Fi环境下，继续播放将会消耗您的流量，是否继续播放？") != null);
        warning.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        c.pause().stop().destroy();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !server.store().list("videoPlays").isEmpty();
            }
        });
        assertEquals("105", server.store().list("videoPlays").get(0).get("newsId").getAsString());
        assertTrue(server.store().list("videoPlays").get(0).has("playBeginTime"));
        assertEquals("10001", server.store().list("videoPlays").get(0).get("userId").getAsString());
    }

    @Test
    public void sharedVideoShowsArticleAndComments() {
        loginAs("13800000001", "123456");
        server.store().add("comments", backend.BackendServer.obj("targetType", "2", "targetId", 106, "userId", 10002,
                "content", "拍得不错", "createDate", "2017-06-15 09:00:00", "floor", 1));
        android.os.Bundle b = new android.os.Bundle(); // as a chat share card opens it
        b.putString("newsId", "106");
        b.putInt("type", 3);
        com.belvitec.fiberhome.moudle.zixun.ShareVideoDetailActivity video = open(
                com.belvitec.fiberhome.moudle.zixun.ShareVideoDetailActivity.class,
                new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                        com.belvitec.fiberhome.moudle.zixun.ShareVideoDetailActivity.class).putExtras(b));
        NewsSearchTest.shows(video, "研发部的一天");
        NewsSearchTest.shows(video, "拍得不错");
    }
}

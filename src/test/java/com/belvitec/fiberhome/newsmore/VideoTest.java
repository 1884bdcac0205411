/*
 * Exercises the video article detail screen and the shared-video screen under Robolectric, with a
 * MediaPlayer shadow that reports each data source as a 60,000 ms video. Two tests play video 105
 * inline after confirming the mobile-data warning. One of them destroys the activity and waits for
 * the play record in the server store. The other enters full screen through the media controller,
 * checks the layout and title bar, then comes back with two back presses. rotate applies an
 * orientation qualifier and pushes the configuration change through the controller, and video
 * finds the first MyVideoView depth-first. The last two tests open ShareVideoDetailActivity the
 * way a chat share card does, one for a stored video with a comment and one for a newly added item
 * with an empty titleImage array.
 */
package com.belvitec.fiberhome.newsmore;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belvitec.R;
import com.belvitec.fiberhome.AppTestCase;
import com.belvitec.fiberhome.common.videoplayer.MyVideoView;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * N12: a video article played inline after the non-WiFi warning, then full screen and back; its play is reported
 * with APP110 on leaving.
 */
public class VideoTest extends AppTestCase {

    @Test
    public void playInlineAfterWarningAndReportThePlay() {
        loginAs("13800000001", "123456");
        // The provider ignores the DataSource, so any URL the player opens gets a duration of
        // 60000 ms and a preparation delay of 0, which lets playback start as soon as the looper
        // runs.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() { // a one-minute video
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        // article puts type 1 in the extras; putExtra on the returned intent replaces it with 3,
        // so the detail screen opens the item as a video.
        android.content.Intent intent = ShareFavoriteTest.article("105").putExtra("type", 3);
        // The controller is kept, not just the activity, because the test later drives pause, stop
        // and destroy through it.
        ActivityController<InfoDetailActivity> c = Robolectric.buildActivity(InfoDetailActivity.class, intent).setup();
        InfoDetailActivity info = c.get();
        NewsSearchTest.shows(info, "新品发布会直播回放");

        info.findViewById(R.id.img_play).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        // The warning dialog is identified by its full message text anywhere in its window, not by
        // a view id.
        assertTrue(PhotoSetTest.find(warning.getWindow().getDecorView(),
                "当前处于非Wi-Fi环境下，继续播放将会消耗您的流量，是否继续播放？") != null);
        warning.findViewById(R.id.btn_confirm).performClick();
        // Idling the main looper runs the work posted by the confirm click, so playback has
        // started before the activity is torn down.
        shadowOf(Looper.getMainLooper()).idle();

        // The play is reported on leaving, so the activity is taken through pause, stop and
        // destroy, and the store is then polled because the report is sent asynchronously.
        c.pause().stop().destroy();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !server.store().list("videoPlays").isEmpty();
            }
        });
        assertEquals("105", server.store().list("videoPlays").get(0).get("newsId").getAsString());
        // Only the presence of playBeginTime is checked, because its value depends on the clock at
        // play time.
        assertTrue(server.store().list("videoPlays").get(0).has("playBeginTime"));
        assertEquals("10001", server.store().list("videoPlays").get(0).get("userId").getAsString());
    }

    @Test
    public void fullScreenFromInlinePlayerAndBack() {
        loginAs("13800000001", "123456");
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        ActivityController<InfoDetailActivity> c = Robolectric.buildActivity(InfoDetailActivity.class,
                ShareFavoriteTest.article("105").putExtra("type", 3)).setup();
        InfoDetailActivity info = c.get();
        NewsSearchTest.shows(info, "新品发布会直播回放");
        info.findViewById(R.id.img_play).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MyVideoView video = video(info.getWindow().getDecorView());
        assertTrue(video.isPlaying());
        // The inline height is saved here so the test can show it is restored after leaving full
        // screen.
        int inlineHeight = video.getLayoutParams().height;

        // a tap shows the controller; its last button is the full-screen one
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (10, 10), with the down and event times both set to now, is the
        // tap that makes the controller visible.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, video.mMediaController.getVisibility());
        // This relies on the full-screen button being the controller's last child; a reordered
        // controller would click some other button.
        video.mMediaController.getChildAt(video.mMediaController.getChildCount() - 1).performClick();
        // Requesting landscape does not change the configuration by itself here, so rotate applies
        // the land qualifier before the full-screen layout is checked.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.getRequestedOrientation());
        rotate(c, "land");
        assertTrue(video.isFullScreen());
        assertEquals(View.GONE, info.findViewById(R.id.titleView).getVisibility());
        DisplayMetrics d = info.getResources().getDisplayMetrics();
        // In full screen the video's layout params must equal the display's width and height in
        // pixels after rotation.
        assertEquals(d.widthPixels, video.getLayoutParams().width);
        assertEquals(d.heightPixels, video.getLayoutParams().height);
        assertTrue(video.isPlaying());

        info.onBackPressed(); // the first back only warns
        assertEquals("再按一次退出播放", ShadowToast.getTextOfLatestToast());
        // After the first back press the requested orientation is still landscape, so the player
        // stays in full screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.getRequestedOrientation());
        info.onBackPressed();
        // The second back press requests portrait rather than finishing the activity; the last
        // assertion checks that it is not finishing.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, info.getRequestedOrientation());
        rotate(c, "port");
        assertEquals(View.VISIBLE, info.findViewById(R.id.titleView).getVisibility());
        // After rotating back, the same view must return to the height it had inline.
        assertEquals(inlineHeight, video.getLayoutParams().height);
        assertTrue(video.isPlaying() && !info.isFinishing());
    }

    private static void rotate(ActivityController<?> c, String orientation) {
        // The leading + merges the qualifier with the current ones, so "+land" changes only the
        // orientation and keeps the rest.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        // The changed configuration is delivered through the controller as a rotation would be,
        // and the looper is idled so the resulting layout work runs before the checks.
        c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MyVideoView video(View v) {
        // The search is depth-first and returns the first MyVideoView met, or null when the tree
        // has none.
        if (v instanceof MyVideoView) {
            return (MyVideoView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                MyVideoView f = video(((ViewGroup) v).getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void sharedVideoShowsArticleAndComments() {
        loginAs("13800000001", "123456");
        // A comment on item 106 by user 10002, with targetType "2" as a string, which the
        // shared-video screen is expected to list under the article.
        server.store().add("comments", backend.BackendServer.obj("targetType", "2", "targetId", 106, "userId", 10002,
                "content", "拍得不错", "createDate", "2017-06-15 09:00:00", "floor", 1));
        android.os.Bundle b = new android.os.Bundle(); // as a chat share card opens it
        b.putString("newsId", "106");
        b.putInt("type", 3);
        // Only newsId and type are passed, with no position or isAtlas extras, unlike the intent
        // that article builds.
        com.belvitec.fiberhome.moudle.zixun.ShareVideoDetailActivity video = open(
                com.belvitec.fiberhome.moudle.zixun.ShareVideoDetailActivity.class,
                new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                        com.belvitec.fiberhome.moudle.zixun.ShareVideoDetailActivity.class).putExtras(b));
        NewsSearchTest.shows(video, "研发部的一天");
        NewsSearchTest.shows(video, "拍得不错");
    }

    /** A shared video with no title image opens and shows its title. */
    @Test
    public void sharedVideoWithoutTitleImageShowsItsTitle() {
        loginAs("13800000001", "123456");
        com.google.gson.JsonObject n = server.store().add("news", backend.BackendServer.obj("companyId", 1, "categoryId", 41,
                "title", "无封面的视频", "source", "悠视", "content", "<html><body><p>无封面的视频。</p></body></html>",
                "createdate", "2017-06-14 12:00:00", "createDate", "2017-06-14 12:00:00", "updateTime", "2017-06-14 12:00:00",
                "type", 3, "objectType", 3, "layout", 1, "pviews", 10, "titleImage", new com.google.gson.JsonArray(),
                "isComment", true, "isshare", true, "isinnershare", true, "isAtlas", false, "videoUrl", "news/v106.mp4",
                "attachList", new com.google.gson.JsonArray()));
        android.os.Bundle b = new android.os.Bundle(); // as a chat share card opens it
        b.putString("newsId", n.get("id").getAsString());
        b.putInt("type", 3);
        com.belvitec.fiberhome.moudle.zixun.ShareVideoDetailActivity video = open(
                com.belvitec.fiberhome.moudle.zixun.ShareVideoDetailActivity.class,
                new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                        com.belvitec.fiberhome.moudle.zixun.ShareVideoDetailActivity.class).putExtras(b));
        NewsSearchTest.shows(video, "无封面的视频");
        // The screen must not finish itself when the item has no title image.
        assertTrue(!video.isFinishing());
    }
}

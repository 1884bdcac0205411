/*
 * Drives the logged-in home tab of MainActivity against the test backend. The first test checks
 * the entries and the banner. It opens the channel menu with a synthesized tap, switches to the
 * notices channel and loads the next page at the list's end. It then adds a notice to the backend
 * store, pulls to refresh and opens that row's article. The second test lists the events channel
 * and opens one event. Every step waits on the UI through the NewsTestCase helpers, so assertions
 * run only after the asynchronous loads have landed.
 */
package com.belvitec.fiberhome.news;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.common.view.CustomRefreshLayout;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

import static backend.BackendServer.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** N1: the home tab's banners, shortcuts, channels and feed. */
public class HomeFeedTest extends NewsTestCase {

    @Test
    public void homeFeedByChannelRefreshesLoadsMoreAndOpensRows() {
        final MainActivity main = home("悠趣科技发布年度新品");
        List<String> shown = texts(main);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("党员天地", "悠视", "书刊阅览")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner_lay).getVisibility());
        // the channel menu opens with a tap on the filter bar
        View filter = main.findViewById(R.id.filter_lay);
        int[] at = new int[2];
        filter.getLocationInWindow(at);
        // Centre of the filter bar in window coordinates. For example, a bar at (0, 300) sized
        // 1080×120 gives (540, 360). Dispatching there through the decor view lets normal
        // hit-testing pick the view that receives the touch.
        float x = at[0] + filter.getWidth() / 2f, y = at[1] + filter.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        main.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The up at the same point, 50 ms after the down, completes the gesture as a tap; a down
        // alone fires no click.
        main.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shows(main, "公司要闻");
        assertTrue(texts(main).contains("部门专题"));

        // the channel 通知公告 (22 notices): 20, then the rest as the list reaches its end
        GridView channels = (GridView) main.findViewById(R.id.select_menu);
        // Grid position 5 is the notices channel; a null view is enough because only the
        // item-click callback is needed.
        channels.performItemClick(null, 5, 0);
        shows(main, "通知公告第22号");
        assertFalse(texts(main).contains("悠趣科技发布年度新品"));
        final ListView list = (ListView) main.findViewById(R.id.data_list);
        // The adapter holds two rows besides the notices, so the first page of 20 notices gives a
        // count of 22.
        assertEquals(20, list.getAdapter().getCount() - 2);
        // Selecting the last row brings the list to its end, which is what should fetch the last 2
        // notices; the wait ends once count minus 2 reaches 22.
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() - 2 == 22;
            }
        });

        // pull to refresh brings a notice published since
        server.store().add("news", obj("id", 999, "companyId", 1, "categoryId", 3, "title", "通知公告：新规发布", "layout", 1,
                "type", 1, "objectType", 1, "createdate", "2017-07-01 09:00:00", "updateTime", "2017-07-01 09:00:00"));
        ((CustomRefreshLayout) main.findViewById(R.id.list_lay)).autoRefresh(true, 0); // the pull, at once
        // Scroll back to the top so the refreshed first row is laid out where shows can read its
        // text.
        list.setSelection(0);
        shows(main, "通知公告：新规发布");

        // a row opens its article
        tap(main, "通知公告：新规发布");
        InfoDetailActivity detail = next(InfoDetailActivity.class);
        // The detail screen receives the id given to the stored notice above, as a string.
        assertEquals("999", detail.getIntent().getStringExtra("newsId"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h4000dp") // a tall phone: the events' rows all fit on the screen
    public void activitiesChannelListsTheEvents() {
        MainActivity main = home("悠趣科技发布年度新品");
        ((GridView) main.findViewById(R.id.select_menu)).performItemClick(null, 7, 0); // 活动 (-3)
        shows(main, "秋季徒步报名"); // newest first
        assertTrue(texts(main).contains("木兰山"));
        assertFalse(texts(main).contains("悠趣科技发布年度新品"));
        ListView list = (ListView) main.findViewById(R.id.data_list);
        lists(list, "工作日午餐预订");
        // Position 3 brings the badminton row on screen before its entrant count is read.
        list.setSelection(3);
        shows(main, "1人参加"); // 周末羽毛球友谊赛: one entrant
        tap(main, "周末羽毛球友谊赛");
        // started drains the recorded launches until one targets the event detail, so any earlier
        // launches are skipped.
        assertEquals("101", started(ActivityDetailInfoActivity.class).getStringExtra("activityId"));
    }
}

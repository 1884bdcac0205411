/*
 * Checks the home screen's shortcuts and the channel pages they lead to, against the news data the
 * NewsTestCase server holds. home() waits for the home screen to show a text and tap() clicks a
 * view by its text; started() yields the Intent of a launched screen so its extras can be checked,
 * while next() yields the running activity for screens the test goes on to drive. Further tests
 * cover the video channel's categories and view-all page, a department topic with tabs of news,
 * the older topic page with its sections, and a multi-column channel's tabs.
 */
package com.belvitec.fiberhome.news;

import android.content.Intent;
import android.widget.GridView;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.magazine.MagazineActivity;
import com.belvitec.fiberhome.moudle.mainpage.InfoActivity;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;
import com.belvitec.fiberhome.moudle.mainpage.LoveStudyActivity;
import com.belvitec.fiberhome.moudle.mainpage.MultiColumnInfoActivity;
import com.belvitec.fiberhome.moudle.mainpage.department.DepartmentActivity;
import com.belvitec.fiberhome.moudle.shop.ShopActivity;
import com.belvitec.fiberhome.moudle.zixun.ZhuanTiActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** N2 shortcuts, N3 video channel, N6 department and topic pages, N8 multi-column channels. */
public class ChannelsTest extends NewsTestCase {

    @Test
    public void shortcutsOpenTheirScreens() {
        MainActivity main = home("党员天地");
        tap(main, "悠视");
        // Each shortcut passes its own extra: the video shortcut a type of 1, the park-services
        // shortcut a menuId of 3.
        assertEquals(1, started(InfoActivity.class).getIntExtra("type", 0));
        tap(main, "园区服务");
        assertEquals(3, started(MultiColumnInfoActivity.class).getIntExtra("menuId", 0));
        tap(main, "积分兑换");
        started(ShopActivity.class);
        tap(main, "书刊阅览");
        started(MagazineActivity.class);
        tap(main, "随处学习");
        // This shortcut is driven further, because the URL check needs the running page's web
        // view.
        LoveStudyActivity study = next(LoveStudyActivity.class); // AUTO_LOGIN_LEARN: the learning page for this user
        final android.webkit.WebView web = (android.webkit.WebView) study.findViewById(R.id.webview);
        // The web view is loaded after the screen starts, so the test waits until the shadow
        // records a URL.
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        assertEquals(server.url() + "/html5page/learn/index.html?userId=10001", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        // The served page file is read from the store to check its content, since the shadow web
        // view only records the URL it was given.
        assertTrue(new String(server.store().file("html5page/learn/index.html"), java.nio.charset.StandardCharsets.UTF_8).contains("新员工入职必修课"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h4000dp") // a tall phone: the categories' rows all fit on the screen
    public void videoChannelShowsCategoriesViewAllAndPlays() {
        MainActivity main = home("悠趣科技发布年度新品");
        ((GridView) main.findViewById(R.id.select_menu)).performItemClick(null, 2, 0);
        shows(main, "新品发布会直播回放");
        assertTrue(texts(main).contains("悠趣播报"));
        android.widget.ListView list = (android.widget.ListView) main.findViewById(R.id.data_list);
        // Selecting the last row lays out the list's end, where the view-all entry sits, before it
        // is looked for and tapped.
        list.setSelection(list.getAdapter().getCount() - 1);
        shows(main, "查看全部");
        tap(main, "查看全部");
        InfoActivity all = shows(next(InfoActivity.class), "新品发布会直播回放");
        lists((android.widget.ListView) all.findViewById(R.id.list), "员工运动会");
        all.findViewById(R.id.play_btn).performClick();
        Intent play = started(InfoDetailActivity.class);
        // The play button starts the detail screen full screen with the video's relative path.
        assertTrue(play.getBooleanExtra("fullscreen", false));
        assertEquals("news/v105.mp4", play.getStringExtra("videoUrl"));
    }

    @Test
    public void departmentTopicHasTabsOfNews() {
        MainActivity main = home("悠趣科技发布年度新品");
        ((GridView) main.findViewById(R.id.select_menu)).performItemClick(null, 6, 0);
        shows(main, "研发部专题");
        tap(main, "研发部专题");
        DepartmentActivity topic = shows(next(DepartmentActivity.class), "技术分享");
        android.widget.ListView list = (android.widget.ListView) topic.findViewById(R.id.data_list);
        lists(list, "技术分享：移动端性能优化");
        tap(topic, "团队风采");
        lists(list, "团队风采：研发部团建");
        // Switching tabs replaces the list's contents: the first tab's item must be gone.
        assertFalse(titles(list).contains("技术分享：移动端性能优化"));

    }

    @Test
    public void oldTopicPageShowsSectionsAndTheirNews() {
        loginAs("13800000001", "123456");
        // The older topic page needs only newsId in its intent.
        Intent i = new Intent(); // as ActivityDetailInfoActivity opens a related topic (type 4)
        i.putExtra("newsId", "111");
        ZhuanTiActivity topic = open(ZhuanTiActivity.class, i);
        android.widget.ListView list = (android.widget.ListView) topic.findViewById(R.id.mlistview);
        lists(list, "团队风采：研发部团建");
        shows(topic, "技术分享");
        // The section header shows its index out of the total, here the first of two.
        assertTrue(texts(topic).contains("1/2   技术分享"));
        // Tapping a section in the grid scrolls the list to that section, so its header now reads
        // 2/2.
        tap(topic, "团队风采"); // the section grid scrolls the list to the section
        shows(topic, "2/2   团队风采");
        tap(topic, "团队风采：研发部团建");
        // Tapping a news row starts the detail screen with that news item's id.
        assertEquals("114", started(InfoDetailActivity.class).getStringExtra("newsId"));
    }

    @Test
    public void multiColumnChannelListsEachTab() {
        MainActivity main = home("党员天地");
        tap(main, "党员天地");
        MultiColumnInfoActivity party = shows(next(MultiColumnInfoActivity.class), "学习党的十九大精神");
        assertTrue(texts(party).containsAll(java.util.Arrays.asList("党建要闻", "学习园地", "组织信息")));
    }
}

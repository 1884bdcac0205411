/*
 * Tests the article detail screen, opened either from a row of the home feed or directly with the
 * intent that article() builds. It checks the counts, a seeded top comment, related news and the
 * view count stored on the server, then deletes the article in the store and reopens it to see the
 * cached copy followed by the server's refusal. Further tests cover an external-link article that
 * forwards to a web view, an opinion vote that counts once even after reopening, and an unknown id
 * whose refusal leaves the screen open.
 */
package com.belvitec.fiberhome.news;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.WebViewActivity;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.Store;

import static backend.BackendServer.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** N4 read an article, N5 its opinion vote. */
public class ArticleTest extends NewsTestCase {

    /** The intent InfoHolder builds for a feed row. */
    static Intent article(String id, int type) {
        // The bundle carries the keys the detail screen reads; position and category are fixed,
        // only the id and type vary between tests.
        Bundle b = new Bundle();
        b.putString("newsId", id);
        b.putInt("position", 0);
        b.putBoolean("isAtlas", false);
        b.putString("categoryid", "1");
        b.putInt("type", type);
        return new Intent(RuntimeEnvironment.getApplication(), InfoDetailActivity.class).putExtras(b);
    }

    @Test
    public void articleShowsCountsTopCommentsRelatedNewsThenItsCachedCopy() {
        // Seeded for news 101 with targetType "2" before the screen opens, so it appears among the
        // article's top comments.
        server.store().add("comments", obj("targetType", "2", "targetId", 101, "userId", 10002, "content", "期待新品",
                "floor", 1, "createDate", "2017-06-20 11:00:00", "imageUrl", new com.google.gson.JsonArray()));
        MainActivity main = home("悠趣科技发布年度新品");
        tap(main, "悠趣科技发布年度新品");
        InfoDetailActivity detail = shows(next(InfoDetailActivity.class), "阅读  129");
        shows(detail, "期待新品");
        lists((android.widget.ListView) detail.findViewById(R.id.zixun_news_listview), "公司召开半年工作会议"); // related: the same category
        assertTrue(texts(detail).contains("悠趣科技—研发部"));
        // Each visit adds one to the stored pviews: subtracting 128 leaves 1, matching the 129
        // shown on screen.
        assertEquals(1, Store.num(server.store().byId("news", 101), "pviews") - 128);
        detail.finish();

        // deleted since: the cached copy shows, then the server's refusal
        server.store().array("news").remove(server.store().byId("news", 101));
        detail = open(InfoDetailActivity.class, article("101", 1));
        shows(detail, "悠趣科技发布年度新品");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "该资讯不存在或已删除".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void externalLinkArticleOpensTheWebPage() {
        loginAs("13800000001", "123456");
        InfoDetailActivity detail = open(InfoDetailActivity.class, article("104", 5));
        WebViewActivity web = next(WebViewActivity.class);
        assertEquals(server.url() + "/html5page/web/ad1.html", web.getIntent().getStringExtra("url"));
        // A type 5 article forwards its link to the web view and finishes itself instead of
        // staying as a detail page.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void opinionVoteCountsOnceAndRefusesASecond() {
        loginAs("13800000001", "123456");
        InfoDetailActivity detail = shows(open(InfoDetailActivity.class, article("101", 1)), "支持新品");
        final TextView red = (TextView) detail.findViewById(R.id.idea_tv_a);
        // The red count starts at 5; one tap must make it 6 both on screen and in the store.
        assertEquals("5", red.getText().toString());
        detail.findViewById(R.id.idea_iv_a).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "6".equals(red.getText().toString());
            }
        });
        assertEquals(6, Store.num(server.store().byId("news", 101).getAsJsonObject("opinion"), "rednum"));
        detail.findViewById(R.id.idea_iv_b).performClick();
        // Voting for the other side after a vote is refused at once with a toast, without waiting.
        assertEquals("您已经投票了", ShadowToast.getTextOfLatestToast());

        // opened again: the server remembers the vote
        detail.finish();
        detail = shows(open(InfoDetailActivity.class, article("101", 1)), "支持新品");
        // After reopening, the count shown comes from the server and must still be 6.
        assertEquals("6", ((TextView) detail.findViewById(R.id.idea_tv_a)).getText().toString());
        detail.findViewById(R.id.idea_iv_b).performClick();
        assertEquals("您已经投票了", ShadowToast.getTextOfLatestToast());
        // The green count in the store must be 2 after both refused taps.
        assertEquals(2, Store.num(server.store().byId("news", 101).getAsJsonObject("opinion"), "greennum"));
    }

    /** An article the server does not know: its refusal shows and the page stays open. */
    @Test
    public void unknownArticleShowsTheRefusalAndTheScreenStaysUp() {
        loginAs("13800000001", "123456");
        InfoDetailActivity detail = open(InfoDetailActivity.class, article("999", 1));
        toast("该资讯不存在或已删除");
        // The wait ends once more than 1500 ms of uptime have passed since the refusal, so delayed
        // work has run before the screen is checked.
        final long shownAt = android.os.SystemClock.uptimeMillis();
        waitFor(new Callable<Boolean>() { // past the related-news load the page schedules 500 ms after the reply
            @Override
            public Boolean call() {
                return android.os.SystemClock.uptimeMillis() - shownAt > 1500;
            }
        });
        // The screen must be neither finishing nor destroyed, and the refusal must still be the
        // latest toast.
        assertTrue(!detail.isFinishing() && !detail.isDestroyed());
        assertEquals("该资讯不存在或已删除", ShadowToast.getTextOfLatestToast());
    }
}

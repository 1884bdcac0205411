/*
 * Drives an article detail screen through its title-bar menu sheet, checking sharing, the circle
 * hand-off and favouriting against the test server's store. The single test logs in and sets news
 * 101's inner-share flag to false. It then clears the recorded ShareSDK shares and opens the
 * article with the intent that article builds. Every menu action reopens the sheet through menu,
 * which picks the last visible clickable view in the title bar by a depth-first walk. Favouriting
 * is checked in the store and on the favourites list screen. Unfavouriting is checked by its toast
 * and by the emptied store.
 */
package com.belvitec.fiberhome.newsmore;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.belvitec.R;
import com.belvitec.fiberhome.AppTestCase;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;
import com.belvitec.fiberhome.moudle.me.favorite.MyFavoriteListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** N10: an article's ⋯ menu: share to WeChat, Moments, QQ and into a circle; favourite and unfavourite. */
public class ShareFavoriteTest extends AppTestCase {

    @Test
    public void shareFavouriteAndUnfavourite() {
        loginAs("13800000001", "123456");
        server.store().byId("news", 101).addProperty("isinnershare", false); // shared outside the app too
        // Clearing the recorded shares lets index i of SHARED line up with the i-th button clicked
        // below; leftovers from an earlier test would shift every index.
        ShareSDK.SHARED.clear();
        final InfoDetailActivity info = open(InfoDetailActivity.class, article("101"));
        NewsSearchTest.shows(info, "悠趣科技发布年度新品");

        // Each row holds the platform name expected for the button at the same index in buttons,
        // so both arrays must keep the same length and order.
        String[][] platforms = {{"Wechat"}, {"WechatMoments"}, {"QQ"}};
        int[] buttons = {R.id.lay_share_weixin, R.id.lay_share_wenxin_pyq, R.id.lay_share_qq};
        for (int i = 0; i < buttons.length; i++) {
            // menu is called again for each button, so every click goes through a sheet opened by
            // a fresh tap on the title bar.
            menu(info).findViewById(buttons[i]).performClick();
            HashMap<String, Object> shared = ShareSDK.SHARED.get(i);
            assertEquals(platforms[i][0], shared.get("platform"));
            assertEquals("悠趣科技发布年度新品", shared.get("title"));
            assertTrue(String.valueOf(shared.get("url")).endsWith("/share/share.do?newsId=101"));
        }
        // Only the latest toast is read, so this checks the message after the third share, not one
        // per platform.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        menu(info).findViewById(R.id.lay_share_quanzi).performClick();
        // The circle share starts an activity for a result; the assertion message lists the
        // intent's extra keys, so a failure shows what was passed.
        Intent redirect = shadowOf(info).getNextStartedActivityForResult().intent;
        assertTrue(String.valueOf(redirect.getExtras().keySet()), redirect.getComponent().getClassName().contains("Redirect"));

        menu(info).findViewById(R.id.lay_favorite).performClick();
        // The favourite request finishes asynchronously, so the store is polled until user 10001
        // has a favourite rather than asserted at once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !server.store().where("favorites", "userId", 10001).isEmpty();
            }
        });
        assertEquals("101", server.store().where("favorites", "userId", 10001).get(0).get("targetId").getAsString());
        MyFavoriteListActivity favourites = open(MyFavoriteListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyFavoriteListActivity.class));
        NewsSearchTest.shows(favourites, "悠趣科技发布年度新品");

        Dialog sheet = menu(info);
        // Once the article is a favourite, the reopened sheet is expected to hide the add row and
        // offer the remove row instead.
        assertEquals(View.GONE, sheet.findViewById(R.id.lay_favorite).getVisibility());
        sheet.findViewById(R.id.lay_delfavorite).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "收藏取消成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The success toast alone is not enough; the store must also hold no favourite for user
        // 10001 afterwards.
        assertTrue(server.store().where("favorites", "userId", 10001).isEmpty());
    }

    /** The intent a feed row builds for an article (InfoHolder / FavoriteHelper.toFavoriteDetailPage). */
    static Intent article(String newsId) {
        // These extras match what a feed row sends; callers may override them, as the video tests
        // replace type 1 with 3 on the returned intent.
        Bundle b = new Bundle();
        b.putString("newsId", newsId);
        b.putInt("position", 0);
        b.putBoolean("isAtlas", false);
        b.putInt("type", 1);
        return new Intent(RuntimeEnvironment.getApplication(), InfoDetailActivity.class).putExtras(b);
    }

    /** Taps the title bar's ⋯ menu and returns the sheet it opens. */
    static Dialog menu(android.app.Activity a) {
        // The cast requires titleView to be a ViewGroup so that lastClickable can walk its
        // children.
        ViewGroup title = (ViewGroup) a.findViewById(R.id.titleView);
        View menu = lastClickable(title);
        assertNotNull(menu);
        menu.performClick();
        // This returns the most recent dialog Robolectric recorded, so if the tap opened none, an
        // older dialog from an earlier step would come back.
        return ShadowDialog.getLatestDialog();
    }

    private static View lastClickable(View v) {
        // A view qualifies only if it has a click listener and its own visibility is VISIBLE;
        // ancestors' visibility is not checked.
        View found = v.hasOnClickListeners() && v.getVisibility() == View.VISIBLE ? v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = lastClickable(((ViewGroup) v).getChildAt(i));
                // Later matches overwrite earlier ones, so the result is the last qualifying view
                // in pre-order: a child beats its parent, and with a back button first and the
                // menu button last, the menu button is returned.
                found = f != null ? f : found;
            }
        }
        return found;
    }
}

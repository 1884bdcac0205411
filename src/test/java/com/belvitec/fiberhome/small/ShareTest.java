/*
 * Exercises the event detail screen's share and favourite menu. The first test shares to WeChat,
 * checks the toast, the server's share report and the recorded share, then favourites the event
 * and checks that the menu now offers removal. The second test shares into a circle through
 * RedirectActivity, checks the card stored on the server, the locally saved statistic and the
 * share report, then opens the circle's chat to see the card. menu opens the sheet afresh for each
 * use.
 */
package com.belvitec.fiberhome.small;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.StatModel;
import com.belvitec.fiberhome.moudle.statistic.StatConstants;
import com.belvitec.opensource.litepal.crud.DataSupport;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectActivity;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import com.belvitec.fiberhome.util.AESOperator;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E10: share an event to WeChat or into a circle and favourite it from the detail screen's menu (MoreOperUI). */
public class ShareTest extends SmallTestCase {

    @Test
    public void shareToWechatThenFavourite() {
        // The recorded shares are static and outlive a test, so they are cleared before counting
        // this test's single share.
        ShareSDK.SHARED.clear();
        loginAs("13800000001", "123456");
        ActivityDetailInfoActivity detail = open(ActivityDetailInfoActivity.class, new Intent().putExtra("activityId", "102"));
        waitForText(detail, "秋季徒步报名");

        menu(detail).findViewById(R.id.lay_share_weixin).performClick();
        // The share report reaching the server store is what marks the share as done.
        waitFor(() -> !server.store().list("shareReports").isEmpty());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000001", server.store().list("shareReports").get(0).get("tel").getAsString());
        assertEquals(1, ShareSDK.SHARED.size());
        assertEquals("秋季徒步报名", ShareSDK.SHARED.get(0).get("title"));

        menu(detail).findViewById(R.id.lay_favorite).performClick();
        waitFor(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "收藏成功") != null); // the app has the reply
        List<JsonObject> favs = server.store().where("favorites", "targetId", "102");
        assertEquals(10001, favs.get(0).get("userId").getAsLong());
        // Event favourites are stored with type 2, matching the targetType of 2 in the circle card
        // below.
        assertEquals(2, favs.get(0).get("type").getAsInt());
        // The menu is opened again because its items reflect the state now favoured.
        Dialog menu = menu(detail); // now offered as cancel-favourite
        assertEquals(View.VISIBLE, menu.findViewById(R.id.lay_delfavorite).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.lay_favorite).getVisibility());
    }

    /** Into one of my circles: the redirect screen, the chosen circle, the event's card sent there, then APP302. */
    @Test
    public void shareIntoACircle() {
        loginAs("13800000001", "123456");
        // Waits until group 2002 is known locally, so the redirect screen can list it.
        waitFor(() -> QuanZiController.getQuanZiGoup(2002) != null); // my circles, as the login fetches them
        ActivityDetailInfoActivity detail = open(ActivityDetailInfoActivity.class, new Intent().putExtra("activityId", "102"));
        waitForText(detail, "秋季徒步报名");

        menu(detail).findViewById(R.id.lay_share_quanzi).performClick();
        RedirectActivity redirect = next(RedirectActivity.class);
        ListView list = (ListView) redirect.findViewById(R.id.list);
        // Rows are built through the adapter and clicked directly rather than found on screen; the
        // wait ends once 班车1号线's row accepts the click.
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (texts(row).contains("班车1号线")) {
                    return row.performClick();
                }
            }
            return false;
        });
        // The chosen circle is confirmed in a dialog before the card is sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Exactly one message lands in group 2002.
        waitFor(() -> server.store().where("chats", "groupId", "2002").size() == 1);
        JsonObject sent = server.store().where("chats", "groupId", "2002").get(0);
        assertEquals(8, sent.get("contenttype").getAsInt()); // a share card: the event's id, type and title
        String card = sent.get("content").getAsString();
        // The content is stored either as plain JSON or AES-encrypted, so it is decrypted only
        // when it does not begin with "{".
        card = card.startsWith("{") ? card : AESOperator.getInstance().decrypt(card);
        assertTrue(card, card.contains("\"targetId\":\"102\"") && card.contains("秋季徒步报名") && card.contains("\"targetType\":2"));
        assertEquals(10001, sent.get("userid").getAsLong());

        // The share statistic is written to the local LitePal table, not to the server, so it is
        // polled there.
        waitFor(() -> !DataSupport.where("type = ?", String.valueOf(StatConstants.MAIN_PAGE_SHARE)).find(StatModel.class).isEmpty());
        String stat = DataSupport.where("type = ?", String.valueOf(StatConstants.MAIN_PAGE_SHARE)).find(StatModel.class).get(0).getValue();
        assertTrue(stat, stat.contains("\"newsId\":\"102\"") && stat.contains("\"infoType\":2")); // kept for the daily upload
        // The redirect screen's result is handed to the detail screen by hand, which then makes
        // the same share report as a WeChat share.
        detail.onActivityResult(RedirectHelper.SHARE_REQUEST_CODE, Activity.RESULT_OK, shadowOf(redirect).getResultIntent());
        waitFor(() -> !server.store().list("shareReports").isEmpty()); // APP302, as after a WeChat share
        assertEquals("王小明", server.store().list("shareReports").get(0).get("userName").getAsString());
        // Opening the circle's chat shows that the sent card is displayed there.
        ChatActivity chat = open(ChatActivity.class, ChatActivity.makeChatIntent(MyApplication.getApplication(), 2002, false));
        waitForText(chat, "秋季徒步报名"); // the card in the circle
    }

    /**
     * Collects text depth-first: a TextView, including subclasses such as Button, adds its own
     * text, a ViewGroup adds its children's texts in order, and any other view adds nothing.
     */
    private static List<String> texts(View v) {
        List<String> out = new java.util.ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The title bar's menu icon: the share/favourite sheet. */
    private static Dialog menu(ActivityDetailInfoActivity detail) {
        // The sheet is opened by the first child of the title bar's right-hand area.
        com.belvitec.fiberhome.common.view.TitleView title = (com.belvitec.fiberhome.common.view.TitleView) detail.findViewById(R.id.titleView);
        title.getLayRight().getChildAt(0).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Asserting here that the dialog is showing means every caller works with an open sheet,
        // not a stale earlier dialog.
        assertTrue(d.isShowing());
        return d;
    }
}

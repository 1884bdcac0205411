package com.belvitec.fiberhome.small;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** E10: share an event to WeChat and favourite it from the detail screen's menu (MoreOperUI). */
public class ShareTest extends SmallTestCase {

    @Test
    public void shareToWechatThenFavourite() {
        ShareSDK.SHARED.clear();
        loginAs("13800000001", "123456");
        ActivityDetailInfoActivity detail = open(ActivityDetailInfoActivity.class, new Intent().putExtra("activityId", "102"));
        waitForText(detail, "秋季徒步报名");

        menu(detail).findViewById(R.id.lay_share_weixin).performClick();
        waitFor(() -> !server.store().list("shareReports").isEmpty());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000001", server.store().list("shareReports").get(0).get("tel").getAsString());
        assertEquals(1, ShareSDK.SHARED.size());
        assertEquals("秋季徒步报名", ShareSDK.SHARED.get(0).get("title"));

        menu(detail).findViewById(R.id.lay_favorite).performClick();
        waitFor(() -> !server.store().where("favorites", "targetId", "102").isEmpty());
        List<JsonObject> favs = server.store().where("favorites", "targetId", "102");
        assertEquals(10001, favs.get(0).get("userId").getAsLong());
        assertEquals(2, favs.get(0).get("type").getAsInt());
        Dialog menu = menu(detail); // now offered as cancel-favourite
        assertEquals(View.VISIBLE, menu.findViewById(R.id.lay_delfavorite).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.lay_favorite).getVisibility());
    }

    /** The title bar's menu icon: the share/favourite sheet. */
    private static Dialog menu(ActivityDetailInfoActivity detail) {
        com.belvitec.fiberhome.common.view.TitleView title = (com.belvitec.fiberhome.common.view.TitleView) detail.findViewById(R.id.titleView);
        title.getLayRight().getChildAt(0).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }
}

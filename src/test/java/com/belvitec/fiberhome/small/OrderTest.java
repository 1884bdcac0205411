/*
 * Follows a meal-ordering event from its detail screen into the H5 ordering pages and back. The
 * first test reads the event's times, likes and order count, likes it, opens the food list page
 * and checks its URL and content, then feeds the page's back link to the web client and delivers
 * the resulting intent to the same detail screen, which now shows the user as having ordered. The
 * second test starts from an account that has already ordered and checks the view-only and
 * my-orders URLs. get fetches a page straight from the test server.
 */
package com.belvitec.fiberhome.small;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.moudle.order.OrderActivity;
import com.belvitec.fiberhome.moudle.order.OrderDetailInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E11 meal ordering: the type-7 event screen, its H5 ordering pages, and the way back to the order screen. */
public class OrderTest extends SmallTestCase {

    @Test
    public void mealEventShowsLikesOpensFoodListAndComesBackOrdered() throws Exception {
        loginAs("13800000001", "123456");
        // Every starter routes a type-7 event to OrderDetailInfoActivity.startActivity(context, activityId).
        ActivityController<OrderDetailInfoActivity> c = Robolectric.buildActivity(OrderDetailInfoActivity.class,
                new Intent().putExtra("activityId", "108")).setup();
        // The controller is kept, not just the activity, so the back intent can later be delivered
        // to this same instance.
        OrderDetailInfoActivity detail = c.get();
        waitForText(detail, "今天有红烧肉吗");
        List<String> texts = texts(detail);
        // The lone 2 is the like count before this user likes the event.
        assertTrue(texts.toString(), texts.contains("工作日午餐预订") && texts.contains("订餐时间：09:00-10:30")
                && texts.contains("取货时间：11:30-12:30") && texts.contains("食堂二楼") && texts.contains("2"));
        // one colleague (李华) has ordered; I have not: 我要订餐, no "my orders" entry
        assertTrue(texts.toString(), texts.contains("1人") && texts.contains("我要订餐"));
        // The my-orders entry stays hidden until this user has ordered.
        assertEquals(View.GONE, detail.findViewById(R.id.view_order).getVisibility());

        // Liking raises the server's votecount from 2 to 3, and the screen shows the new count.
        detail.findViewById(R.id.lay_collect).performClick();
        waitForText(detail, "3");
        assertEquals(3, server.store().byId("activities", 108).get("votecount").getAsInt());

        detail.findViewById(R.id.btn_bottom_order).performClick();
        OrderActivity order = next(OrderActivity.class);
        WebView web = (WebView) order.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL carries the event id, the pickup time 11:30-12:30 as mealTime, and the
        // logged-in user's id 10001.
        assertTrue(url, url.startsWith(server.url() + "/c/1/bookDinner/html/foodList.html?activityId=108&mealTime=11:30-12:30&userId=10001"));
        // The query is cut off at the first '?' and the bare page is fetched, to confirm the test
        // server really serves the food list.
        assertTrue(get(url.substring(0, url.indexOf('?'))).contains("红烧肉套餐"));

        // The H5 page's back-link after ordering: the order screen again (singleTask: the same one, told isCancel=false).
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://belvitec-h5-back-to-native-orders/?cancel=0");
        // Catching the back link starts an activity; its intent is read back from the application
        // instead of being run.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderDetailInfoActivity.class.getName(), back.getComponent().getClassName());
        // The launch mode is read from the manifest to show that the detail screen is reused, not
        // stacked again.
        ActivityInfo info = MyApplication.getApplication().getPackageManager().getActivityInfo(back.getComponent(), PackageManager.GET_META_DATA);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // newIntent delivers the back intent to the existing activity, and idling the main looper
        // runs the work it posts before the screen is checked.
        c.newIntent(back);
        shadowOf(Looper.getMainLooper()).idle();
        // After ordering, the button reads 查看菜品, the count has gone from 1人 to 2人, and the
        // my-orders entry is visible.
        assertTrue(texts(detail).toString(), texts(detail).contains("查看菜品") && texts(detail).contains("2人"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.view_order).getVisibility());
    }

    @Test
    public void whoHasOrderedSeesTheDishesAndTheirOrders() {
        // This account has already ordered, so the screen opens in the ordered state.
        loginAs("13800000002", "654321");
        OrderDetailInfoActivity detail = Robolectric.buildActivity(OrderDetailInfoActivity.class,
                new Intent().putExtra("activityId", "108")).setup().get();
        waitForText(detail, "查看菜品");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.view_order).getVisibility());
        detail.findViewById(R.id.btn_bottom_order).performClick();
        String url = shadowOf((WebView) next(OrderActivity.class).findViewById(R.id.webview)).getLastLoadedUrl();
        // Someone who has ordered gets the same food list but with isView=true.
        assertTrue(url, url.contains("foodList.html?activityId=108") && url.contains("&isView=true"));
        detail.findViewById(R.id.view_order).performClick();
        url = shadowOf((WebView) next(OrderActivity.class).findViewById(R.id.webview)).getLastLoadedUrl();
        // The my-orders entry opens the order page for this user, 10002.
        assertTrue(url, url.startsWith(server.url() + "/c/1/bookDinner/html/order.html?userId=10002"));
    }

    /**
     * Plain HTTP GET against the test server: it asserts status 200 and returns the body decoded
     * as UTF-8.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, http.getResponseCode());
        InputStream in = http.getInputStream();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at end of stream, which ends the loop; each chunk is copied only up to
        // the count actually read.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}

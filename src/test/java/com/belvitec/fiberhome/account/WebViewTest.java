package com.belvitec.fiberhome.account;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.WebViewActivity;
import com.belvitec.fiberhome.moudle.mainpage.InfoActivity;
import com.belvitec.fiberhome.moudle.order.OrderDetailInfoActivity;
import com.belvitec.opensource.obsessive.zbar.CaptureActivity;

import org.junit.Test;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A13: the in-app browser loads a URL or HTML and answers the page's native calls. */
public class WebViewTest extends AccountTestCase {

    /**
     * The JSON is URL-encoded so that braces, quotes and Chinese text survive as one query value.
     * For example, {"str":"YQ2016"} becomes &param=%7B%22str%22%3A%22YQ2016%22%7D.
     */
    private static String param(String json) throws Exception {
        return "&param=" + URLEncoder.encode(json, "UTF-8");
    }

    @Test
    public void htmlContentIsShownAsIsAndTheBackCallCloses() {
        loginAs("13800000001", "123456");
        MainActivity main = open(MainActivity.class, new Intent());
        // HTML passed in place of a URL must reach the WebView unchanged.
        WebViewActivity.startActivity(main, "<p>活动说明</p>", false, "说明");
        WebView html = (WebView) next(WebViewActivity.class).findViewById(R.id.webview);
        assertEquals("<p>活动说明</p>", shadowOf(html).getLastLoadDataWithBaseURL().data);

        WebViewActivity.startActivity(main, "www.example.com/help", false, true);
        WebViewActivity web = next(WebViewActivity.class);
        WebView view = (WebView) web.findViewById(R.id.webview);
        assertEquals("http://www.example.com/help", shadowOf(view).getLastLoadedUrl());
        // False means an ordinary page is left for the WebView to load itself.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://m.example.com/next"));
        // The return value is not checked here; the effect that matters is the activity finishing.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://belvitec-h5-back-to-native/");
        assertTrue(web.isFinishing());
    }

    @Test
    public void companyPageAndItsNativeCalls() throws Exception {
        loginAs("13800000001", "123456");
        // With the third argument true, userId=10001 and num_fiberhome are appended after the
        // page's own query. Only the prefix is asserted, because the num_fiberhome value is not
        // fixed by the test.
        WebViewActivity.startActivity(open(MainActivity.class, new Intent()), "shop.example.com/list?id=3", true, true);
        WebViewActivity web = next(WebViewActivity.class);
        WebView view = (WebView) web.findViewById(R.id.webview);
        assertTrue(shadowOf(view).getLastLoadedUrl(),
                shadowOf(view).getLastLoadedUrl().startsWith("http://shop.example.com/list?id=3&userId=10001&num_fiberhome="));

        WebViewClient client = shadowOf(view).getWebViewClient();
        // True means the client handled the URL natively instead of letting the page load it.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://h5/?fn=native_copy" + param("{\"str\":\"YQ2016\"}")));
        ClipboardManager clip = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("YQ2016", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", toast());

        client.shouldOverrideUrlLoading(view, "http://h5/?fn=native_setTitle" + param("{\"str\":\"我的借用\"}"));
        // In this test, hide 1 with type 2 brings up the "确认码" label, and hide 0 below takes it
        // away again.
        client.shouldOverrideUrlLoading(view, "http://h5/?fn=native_showOrHide" + param("{\"hide\":1,\"type\":2}"));
        assertTrue(texts(web).contains("我的借用") && texts(web).contains("确认码"));
        client.shouldOverrideUrlLoading(view, "http://h5/?fn=native_showOrHide" + param("{\"hide\":0}"));
        assertFalse(texts(web).contains("确认码"));

        // A batch is a JSON array of fn and param pairs. Each param is URL-encoded JSON, and the
        // whole array is encoded again as the fns value, so the param ends up encoded twice.
        String fns = "[{\"fn\":\"native_setTitle\",\"param\":\"" + URLEncoder.encode("{\"str\":\"还物\"}", "UTF-8") + "\"}]";
        client.shouldOverrideUrlLoading(view, "http://belvitec-back-to-native-new-fns/?fns=" + URLEncoder.encode(fns, "UTF-8"));
        assertTrue(texts(web).contains("还物"));

        client.shouldOverrideUrlLoading(view, "http://belvitec-h5-back-to-native-scan/");
        // Scanning is started for a result, so the scanner's answer can come back to the web
        // screen.
        assertEquals(CaptureActivity.class.getName(), shadowOf(web).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The cancel=1 query value arrives in OrderDetailInfoActivity as the boolean extra
        // isCancel.
        client.shouldOverrideUrlLoading(view, "http://belvitec-h5-back-to-native-orders/?cancel=1");
        Intent order = shadowOf(web).getNextStartedActivity();
        assertEquals(OrderDetailInfoActivity.class.getName(), order.getComponent().getClassName());
        assertTrue(order.getBooleanExtra("isCancel", false));

        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://h5/?fn=native_shopOrderList");
        Intent info = shadowOf(web).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("我的订单", info.getStringExtra("title"));
        // The order-list call opens InfoActivity titled "我的订单" and closes the web screen in the
        // same step.
        assertTrue(web.isFinishing());
    }
}

/*
 * Checks the points shop against the test server for a logged-in user. Each test opens the shop
 * through openShop, which waits for the goods list to load. The first test reads the goods rows
 * and opens one item's page. The second opens the points history from the score view. The third
 * opens the order list from the order view, then opens one order's page.
 */
package com.belvitec.fiberhome.small;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.http.response.ResponseShop;
import com.belvitec.fiberhome.moudle.WebViewActivity;
import com.belvitec.fiberhome.moudle.mainpage.InfoActivity;
import com.belvitec.fiberhome.moudle.shop.MyJiFenActivity;
import com.belvitec.fiberhome.moudle.shop.ShopActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** E15 the points shop and my points history, E16 my shop orders. */
public class ShopTest extends SmallTestCase {

    @Test
    public void shopListsGoodsWithMyPointsAndAnItemOpensItsPage() {
        loginAs("13800000001", "123456");
        ShopActivity shop = openShop();
        List<String> texts = texts(shop);
        // The list must show the user's balance (860, which the history screen later shows as
        // 我的积分(860)), a stock line and a second item.
        assertTrue(texts.toString(), texts.contains("860") && texts.contains("剩余23件") && texts.contains("140") && texts.contains("蓝牙耳机"));
        // version 41 > 40: the goods' column, not the empty layout and the "您的版本低了" notice
        assertEquals(View.VISIBLE, shop.findViewById(R.id.view_column).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.empty_lay).getVisibility());
        // Tapping a goods row must start a web page that carries the tapped item as a Serializable
        // extra.
        clickRow((ListView) shop.findViewById(R.id.list), "悠趣保温杯");
        WebViewActivity page = next(WebViewActivity.class);
        ResponseShop.ObjList item = (ResponseShop.ObjList) page.getIntent().getSerializableExtra("data");
        // The item's detail URL is absolute and points at this test server.
        assertEquals(server.url() + "/html5page/shop/goods1.html", item.detailurl);
    }

    @Test
    public void myPointsShowEarnedAndSpent() {
        loginAs("13800000001", "123456");
        openShop().findViewById(R.id.view_score).performClick();
        MyJiFenActivity points = next(MyJiFenActivity.class);
        // This uses pumpUntil, not waitFor, because this screen's frame loop reposts itself. Tasks
        // run one at a time with the clock advancing until both an earned row and a spent row
        // appear.
        pumpUntil(() -> texts(points).contains("+ 500") && texts(points).contains("- 140"));
        List<String> texts = texts(points);
        assertTrue(texts.toString(), texts.contains("我的积分(860)") && texts.contains("年度优秀员工") && texts.contains("2017-01-10")
                && texts.contains("+ 300") && texts.contains("兑换悠趣保温杯"));
        // A spent entry shows with a minus sign only; the same 140 never appears as a gain.
        assertFalse(texts.contains("+ 140"));
    }

    @Test
    public void myOrdersListAndAnOrderOpensItsPage() {
        loginAs("13800000001", "123456");
        openShop().findViewById(R.id.view_order).performClick();
        InfoActivity orders = next(InfoActivity.class);
        // 待领取 appearing means the order list has loaded.
        waitForText(orders, "待领取");
        assertTrue(texts(orders).contains("悠趣保温杯"));
        clickRow((ListView) orders.findViewById(R.id.list), "悠趣保温杯");
        WebViewActivity page = next(WebViewActivity.class);
        assertEquals(server.url() + "/html5page/shop/order1.html", page.getIntent().getStringExtra("url"));
        // Opening an order's page also finishes the order list.
        assertTrue(orders.isFinishing());
    }

    /** QuickEnterView's 积分兑换 entry: ShopActivity.startActivity(context, title). */
    private static ShopActivity openShop() {
        ShopActivity shop = open(ShopActivity.class, new Intent().putExtra("title", "积分兑换"));
        // Waiting here lets every caller find the goods rows already loaded.
        waitForText(shop, "悠趣保温杯");
        return shop;
    }
}

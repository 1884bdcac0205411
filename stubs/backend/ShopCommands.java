// Stands in for the app's backend: the points shop of a company (/app/shop/service.do) and the points history
// (/app/service.do). Lists: "shops" {companyId, prepare} (a company without one is still preparing its shop),
// "shopGoods" {id, companyId, name, price, stock, unit, images, detailurl}, "shopOrders" {id, userId, goodsId,
// state 1 待领取 / 2 已领取 / 3 已结束, detailurl}, "pointRecords" {userId, kind in|out, point, remark, createdate}.
// A user's balance is the user's "points".
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static backend.BackendServer.APP;
import static backend.BackendServer.SHOP;
import static backend.BackendServer.obj;
import static backend.BackendServer.refuse;
import static backend.Store.num;
import static backend.Store.str;

class ShopCommands {

    private static final String[] STATES = {"", "待领取", "已领取", "已结束"};

    static void register(BackendServer s) {
        s.seed("shop");

        s.onUser(SHOP, "GET_SHOP_GOODS_LIST", c -> {
            JsonObject shop = c.store.find("shops", "companyId", c.companyId);
            boolean prepare = shop == null || Store.bool(shop, "prepare");
            List<JsonObject> goods = new ArrayList<>();
            if (!prepare) {
                for (JsonObject g : c.store.where("shopGoods", "companyId", c.companyId)) {
                    goods.add(obj("id", str(g, "id"), "name", str(g, "name"), "price", str(g, "price"),
                            "stock", str(g, "stock"), "unit", str(g, "unit"), "imgurl", g.get("images").toString(),
                            "detailurl", c.abs(str(g, "detailurl")), "canshare", false, "type", 1));
                }
            }
            return obj("prepare", prepare, "total", num(c.user(), "points"), "obj", goods);
        });

        s.onUser(SHOP, "GET_SHOP_ORDER_LIST", c -> {
            List<JsonObject> orders = new ArrayList<>();
            for (JsonObject o : c.store.where("shopOrders", "userId", c.userId())) {
                JsonObject g = c.store.find("shopGoods", "id", str(o, "goodsId"));
                orders.add(0, obj("orderid", o.get("id"), "goodname", str(g, "name"), "imgurl", g.get("images").toString(),
                        "statedesc", STATES[(int) num(o, "state")], "detailurl", c.abs(str(o, "detailurl"))));
            }
            return obj("objList", orders);
        });

        s.onUser(APP, "APP106", c -> points(c, "in"));
        s.onUser(APP, "APP107", c -> points(c, "out"));
    }

    /** The caller's points earned (in) or spent (out), newest first, pagesize from the offset index. */
    private static JsonObject points(BackendServer.Call c, String kind) {
        if (c.num("pagesize", 20) <= 0) {
            throw refuse("参数错误");
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject r : c.store.where("pointRecords", "userId", c.userId())) {
            if (kind.equals(str(r, "kind"))) {
                all.add(r);
            }
        }
        Collections.sort(all, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, "createdate").compareTo(str(a, "createdate"));
            }
        });
        List<JsonObject> page = new ArrayList<>();
        for (int i = (int) c.num("index", 0); i < all.size() && page.size() < c.num("pagesize", 20); i++) {
            JsonObject r = all.get(i);
            page.add(obj("id", r.get("id"), "point", str(r, "point"), "remark", str(r, "remark"), "createdate", str(r, "createdate")));
        }
        return obj("objList", page);
    }
}

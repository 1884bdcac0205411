// Stands in for the app's backend: the contacts commands (the contacts tab): friends and
// family (the "relations" records, one per owner and other user, as the owner sees the other), friend requests,
// the phone-contacts match and family invitations. Relation state: 0 added, 1 sent (waiting for the other's
// verification), 2 received (the other asked the owner).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.APP;
import static backend.BackendServer.CONTACTS;
import static backend.BackendServer.GROUP;
import static backend.BackendServer.USER;
import static backend.BackendServer.obj;
import static backend.BackendServer.refuse;
import static backend.Store.num;
import static backend.Store.str;

class ContactsCommands {

    static final String FRIEND = "好友";
    static final String FAMILY = "家人";

    static void register(BackendServer s) {
        s.seed("contacts");
        circles(s);

        // my friends and family (added ones).
        s.onUser(CONTACTS, "APP190", c -> {
            List<JsonObject> friend = new ArrayList<>();
            List<JsonObject> family = new ArrayList<>();
            for (JsonObject r : c.store.where("relations", "userId", c.userId())) {
                JsonObject other = c.store.byId("users", num(r, "otherId"));
                if (other != null && num(r, "state") == 0) {
                    JsonObject contact = person(c.store, other);
                    contact.addProperty("relation", str(r, "relation"));
                    contact.addProperty("desp", str(r, "desp"));
                    (FAMILY.equals(str(r, "kind")) ? family : friend).add(contact);
                }
            }
            return obj("friend", friend, "family", family);
        });

        // the company directory searched by name: the company's users (on its server) whose name has the text.
        s.onUser(APP, "APP075", c -> {
            List<JsonObject> found = new ArrayList<>();
            String name = c.str("name");
            for (JsonObject u : c.store.list("users")) {
                JsonObject p = person(c.store, u);
                if (c.companyId != 0 && AccountCommands.usertype(u, c.store.byId("companies", c.companyId)) != 0
                        && (name == null || str(p, "name").contains(name))) {
                    found.add(obj("id", u.get("id"), "name", str(p, "name"), "nick", str(u, "nick"), "txpic", str(u, "txpic"),
                            "department", str(p, "department"), "mobile", str(u, "mobile")));
                }
            }
            return obj("objList", found);
        });

        // new friends: my friend relations and family requests (APP134), newest first; listtype 0 added, 1 waiting for them, 2 they asked me.
        s.onUser(CONTACTS, "APP132", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : c.store.where("relations", "userId", c.userId())) {
                JsonObject other = c.store.byId("users", num(r, "otherId"));
                if (other != null && (FRIEND.equals(str(r, "kind")) || num(r, "state") != 0)) {
                    JsonObject node = person(c.store, other);
                    node.addProperty("relation", str(r, "relation"));
                    node.addProperty("listtype", num(r, "state"));
                    list.add(0, node);
                }
            }
            return obj("objList", list);
        });

        // accept: ids [me, the one who asked me].
        s.onUser(CONTACTS, "APP193", c -> {
            long[] ids = ids(c);
            JsonObject mine = relation(c.store, ids[0], ids[1]);
            if (mine == null || num(mine, "state") != 2) {
                throw refuse("没有该好友请求");
            }
            mine.addProperty("state", 0);
            relation(c.store, ids[1], ids[0]).addProperty("state", 0);
            return null;
        });

        // which phone numbers are users, friends (type 1 added, 2 waiting for verification) or not registered.
        s.onUser(USER, "APP139", c -> {
            List<String> noRegister = new ArrayList<>();
            List<JsonObject> register = new ArrayList<>();
            List<JsonObject> friends = new ArrayList<>();
            JsonArray mobiles = c.req.has("mobiles") ? c.req.getAsJsonArray("mobiles") : new JsonArray();
            for (JsonElement e : mobiles) {
                String mobile = e.getAsString();
                JsonObject u = c.store.find("users", "mobile", mobile);
                JsonObject r = u == null ? null : relation(c.store, c.userId(), num(u, "id"));
                if (u == null) {
                    noRegister.add(mobile);
                } else if (r != null && FRIEND.equals(str(r, "kind")) && num(r, "state") != 2) {
                    JsonObject node = person(c.store, u);
                    node.addProperty("type", num(r, "state") == 0 ? 1 : 2);
                    friends.add(node);
                } else {
                    register.add(person(c.store, u));
                }
            }
            return obj("noRegisterList", noRegister, "registerList", register, "friendList", friends);
        });

        // add a friend: ids [me, other]. type 1: friends at once (the other had asked me), 2: request sent.
        s.onUser(CONTACTS, "APP192", c -> {
            long[] ids = ids(c);
            if (ids[0] == ids[1]) {
                throw refuse("不能添加自己为好友");
            }
            JsonObject mine = relation(c.store, ids[0], ids[1]);
            if (mine != null && num(mine, "state") == 0) {
                throw refuse("对方已是您的好友");
            }
            if (mine != null && num(mine, "state") == 2) {
                mine.addProperty("state", 0);
                relation(c.store, ids[1], ids[0]).addProperty("state", 0);
                return obj("type", 1);
            }
            if (mine == null) {
                link(c.store, ids[0], ids[1], FRIEND, str(c.req, "relation"), 1);
                link(c.store, ids[1], ids[0], FRIEND, str(c.req, "relation"), 2);
            }
            return obj("type", 2);
        });

        // add a family member: ids [me, other]; code 6 my family is full, 7 the other's is full.
        s.onUser(CONTACTS, "APP195", c -> {
            long[] ids = ids(c);
            if (ids[0] == ids[1]) {
                throw refuse("不能添加自己为家人");
            }
            JsonObject mine = relation(c.store, ids[0], ids[1]);
            if (mine != null && FAMILY.equals(str(mine, "kind")) && num(mine, "state") == 0) {
                throw refuse("对方已是您的家人");
            }
            long limit = c.store.data.get("familyLimit").getAsLong();
            if (family(c.store, ids[0]) >= limit) {
                throw new BackendServer.Refused(6, "家人数量已达上限");
            }
            if (family(c.store, ids[1]) >= limit) {
                throw new BackendServer.Refused(7, "对方家人数量已达上限");
            }
            String relation = c.str("relation") == null ? FAMILY : c.str("relation");
            for (long[] pair : new long[][]{{ids[0], ids[1]}, {ids[1], ids[0]}}) {
                JsonObject r = relation(c.store, pair[0], pair[1]);
                if (r == null) {
                    link(c.store, pair[0], pair[1], FAMILY, relation, 0);
                } else {
                    r.addProperty("kind", FAMILY);
                    r.addProperty("relation", relation);
                    r.addProperty("state", 0);
                }
            }
            return null;
        });

        // family invitation of someone not registered (the app sends the SMS itself): kept until they register.
        s.onUser(CONTACTS, "INVITE_FAMILY", c -> {
            String mobile = c.need("mobile", "手机号为空");
            if (c.store.find("users", "mobile", mobile) != null) {
                throw refuse("该手机号已注册");
            }
            c.store.add("invitations", obj("userId", c.userId(), "mobile", mobile, "relation", c.str("relation"),
                    "description", c.str("description"), "date", AccountCommands.now()));
            return null;
        });

        // asking a user to be family (AddFamilyDetailActvity): a request, accepted like a friend's (APP193).
        s.onUser(USER, "APP134", c -> {
            long me = c.userId();
            long other = c.num("familyId", 0);
            JsonObject mine = relation(c.store, me, other);
            if (other == me || c.store.byId("users", other) == null) {
                throw refuse("用户不存在");
            }
            if (mine != null && FAMILY.equals(str(mine, "kind")) && num(mine, "state") == 0) {
                throw refuse("对方已是您的家人");
            }
            if (family(c.store, me) >= c.store.data.get("familyLimit").getAsLong()) {
                throw new BackendServer.Refused(6, "家人数量已达上限");
            }
            c.store.array("relations").remove(mine);
            c.store.array("relations").remove(relation(c.store, other, me));
            link(c.store, me, other, FAMILY, c.str("relation"), 1);
            link(c.store, other, me, FAMILY, c.str("relation"), 2);
            relation(c.store, me, other).addProperty("desp", c.str("intro"));
            return null;
        });

        // my remark for a friend: ids [me, other].
        s.onUser(CONTACTS, "APP197", c -> {
            long[] ids = ids(c);
            JsonObject mine = relation(c.store, ids[0], ids[1]);
            if (mine == null || num(mine, "state") != 0) {
                throw refuse("对方不是您的好友");
            }
            mine.addProperty("desp", c.str("description") == null ? "" : c.str("description"));
            return null;
        });
    }

    /** circles made from the contacts list (the "circles" and "chats" records the circle commands serve). */
    static void circles(BackendServer s) {
        // A single chat with one contact: the two's type-4 circle, made the first time.
        s.onUser(APP, "APP096", c -> {
            long[] ids = ids(c);
            JsonObject circle = null;
            for (JsonObject g : c.store.where("circles", "type", 4)) {
                if (AccountCommands.member(g, ids[0]) != null && AccountCommands.member(g, ids[1]) != null) {
                    circle = g;
                }
            }
            if (circle == null) {
                JsonObject other = c.store.byId("users", ids[1]);
                circle = c.store.add("circles", obj("name", person(c.store, other).get("name"), "type", 4, "companyId", 0,
                        "isLuckyDraw", false, "createdate", AccountCommands.now(), "members", new JsonArray()));
                join(circle, ids);
            }
            return obj("groupId", str(circle, "id"), "createdate", str(circle, "createdate"),
                    "txpic", str(c.store.byId("users", ids[1]), "txpic"));
        });

        // A new life circle (type 5) of the creator and the ids chosen.
        s.onUser(GROUP, "APP133", c -> {
            long[] ids = longs(c);
            if (ids.length < 2) {
                throw refuse("请选择圈子成员");
            }
            List<String> names = new ArrayList<>();
            for (long id : ids) {
                names.add(str(person(c.store, c.store.byId("users", id)), "name"));
            }
            JsonObject circle = c.store.add("circles", obj("name", String.join("、", names), "type", 5, "companyId", 0,
                    "isLuckyDraw", false, "createId", c.userId(), "createdate", AccountCommands.now(), "members", new JsonArray()));
            join(circle, ids);
            names.remove(0);
            return notice(c, circle, str(person(c.store, c.user()), "name") + "邀请" + String.join("、", names) + "加入了圈子");
        });

        // New members for a circle I am in; with isQRCode (CaptureResult: its QR code scanned) the scanner joins.
        s.onUser(GROUP, "APP077", c -> {
            JsonObject circle = c.store.byId("circles", c.num("id", 0));
            boolean qr = Store.bool(c.req, "isQRCode");
            if (circle == null || !qr && AccountCommands.member(circle, c.userId()) == null) {
                throw refuse("您不在该圈子中");
            }
            List<String> names = new ArrayList<>();
            for (long id : qr ? new long[]{c.userId()} : longs(c)) {
                if (AccountCommands.member(circle, id) == null) {
                    join(circle, new long[]{id});
                    names.add(str(person(c.store, c.store.byId("users", id)), "name"));
                }
            }
            if (names.isEmpty()) {
                throw refuse("所选成员已在圈子中");
            }
            String me = str(person(c.store, c.user()), "name");
            return notice(c, circle, qr ? me + "扫描二维码加入了圈子" : me + "邀请" + String.join("、", names) + "加入了圈子");
        });
    }

    /** The ids of a request that must all be users. */
    static long[] longs(BackendServer.Call c) {
        JsonArray a = c.req.has("ids") ? c.req.getAsJsonArray("ids") : new JsonArray();
        long[] ids = new long[a.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = a.get(i).getAsLong();
            if (c.store.byId("users", ids[i]) == null) {
                throw refuse("用户不存在");
            }
        }
        return ids;
    }

    static void join(JsonObject circle, long[] ids) {
        for (long id : ids) {
            circle.getAsJsonArray("members").add(obj("userId", id, "joindate", AccountCommands.now(), "istop", false));
        }
    }

    /** Stores the circle's notice message (content type 7) and replies Response076. */
    static JsonObject notice(BackendServer.Call c, JsonObject circle, String text) {
        long ms = System.currentTimeMillis();
        JsonObject chat = c.store.add("chats", obj("groupId", circle.get("id"), "userid", c.userId(),
                "username", str(person(c.store, c.user()), "name"), "contenttype", 7, "content", text,
                "createdate", AccountCommands.now(), "createms", ms));
        chat.add("chatid", chat.get("id"));
        JsonObject info = AccountCommands.groupInfo(c.store, circle, AccountCommands.member(circle, c.userId()));
        return obj("id", circle.get("id"), "chatid", chat.get("id"), "noticemsg", text, "createDate", str(chat, "createdate"),
                "joindate", str(chat, "createdate"), "groupName", str(circle, "name"), "groupcount", info.get("groupcount"),
                "groupImg", info.get("txpic"));
    }

    /** The two ids [me, other] of a request; the first must be the caller. */
    static long[] ids(BackendServer.Call c) {
        JsonArray a = c.req.has("ids") ? c.req.getAsJsonArray("ids") : new JsonArray();
        if (a.size() != 2 || a.get(0).getAsLong() != c.userId() || c.store.byId("users", a.get(1).getAsLong()) == null) {
            throw refuse("用户不存在");
        }
        return new long[]{a.get(0).getAsLong(), a.get(1).getAsLong()};
    }

    static JsonObject relation(Store store, long userId, long otherId) {
        for (JsonObject r : store.where("relations", "userId", userId)) {
            if (num(r, "otherId") == otherId) {
                return r;
            }
        }
        return null;
    }

    static void link(Store store, long userId, long otherId, String kind, String relation, int state) {
        store.add("relations", obj("userId", userId, "otherId", otherId, "kind", kind,
                "relation", relation == null ? kind : relation, "state", state, "desp", ""));
    }

    static int family(Store store, long userId) {
        int n = 0;
        for (JsonObject r : store.where("relations", "userId", userId)) {
            n += FAMILY.equals(str(r, "kind")) && num(r, "state") == 0 ? 1 : 0;
        }
        return n;
    }

    /** A user as the contacts lists show one: id, name, txpic, firstchar (pinyin), dept, mobile. */
    static JsonObject person(Store store, JsonObject u) {
        String name = str(u, "name") != null ? str(u, "name") : str(u, "nick");
        JsonObject pinyin = store.data.getAsJsonObject("pinyin");
        String firstchar = pinyin.has(name) ? pinyin.get(name).getAsString() : name;
        String dept = AccountCommands.department(store, num(u, "departmentId"));
        return obj("id", u.get("id"), "name", name, "txpic", str(u, "txpic"), "firstchar", firstchar,
                "dept", dept == null ? null : dept.substring(dept.lastIndexOf('-') + 1), "department", dept,
                "mobile", str(u, "mobile"));
    }
}

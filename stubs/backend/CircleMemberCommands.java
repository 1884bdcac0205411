// Stands in for the app's backend: a circle's members (QuanZiAddMemberActivity, MemberSearchActivity and the member pickers): the A-Z member list
// (GET_GROUP_USER_BY_FIRST_SPELL_SORT), removing members (APP080, which is also how a member quits), adding
// company staff from the department tree (APP072), by department and e-mail (APP073, APP077) or making a work circle of them (APP076); a
// member's card (APP093) and inviting staff (APP098); shuttle buses (APP084, APP024, APP085); TV boxes (APP191; seed circles.json),
// undoing family or friends (APP196, APP194); the web client's login (CAHT000 the page
// scanned, CAHT001, read by CAHT002).
// Circles and their notices are ContactsCommands' records: {id, name, type, companyId, members[{userId, ...}]}.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.APP;
import static backend.BackendServer.GROUP;
import static backend.BackendServer.obj;
import static backend.BackendServer.refuse;
import static backend.Store.num;
import static backend.Store.str;

class CircleMemberCommands {

    static void register(BackendServer s) {
        s.seed("circles");
        memberInfo(s);
        invite(s);
        boxes(s);
        family(s);

        // the web client's login (WeiChatLoginActivity), for the uuid of the page whose code was scanned.
        s.on(BackendServer.CHAT_LOGIN, "CAHT001", c -> {
            JsonObject u = c.store.byId("users", c.num("id", 0));
            if (u == null) {
                throw refuse("用户不存在");
            }
            boolean login = Store.bool(c.req, "isLogin");
            if (login) {
                c.need("uuid", "请重新扫描网页上的二维码");
            }
            u.addProperty("webLogin", login);
            return null;
        });
        // the web client's page code scanned (CaptureResult): the phone's account, checked, takes that page.
        s.on(BackendServer.CHAT_LOGIN, "CAHT000", c -> {
            JsonObject u = c.store.byId("users", c.num("id", 0));
            if (u == null || !str(u, "mobile").equals(c.str("username")) || !str(u, "password").equals(c.str("password"))) {
                throw refuse("用户名或密码错误");
            }
            u.addProperty("webUuid", c.need("uuid", "请重新扫描网页上的二维码"));
            return null;
        });
        addByDepartment(s);
        shuttles(s);
        // Sorted by the pinyin of the name; index = that pinyin (the app takes its first letter).
        s.onUser(GROUP, "GET_GROUP_USER_BY_FIRST_SPELL_SORT", c -> {
            JsonObject circle = mine(c);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : circle.getAsJsonArray("members")) {
                JsonObject u = c.store.byId("users", num(e.getAsJsonObject(), "userId"));
                JsonObject p = ContactsCommands.person(c.store, u);
                list.add(obj("id", str(u, "id"), "name", str(p, "name"), "txpic", str(u, "txpic"),
                        "isenabled", u.has("isenabled") ? u.get("isenabled") : true, "index", str(p, "firstchar")));
            }
            list.sort((a, b) -> str(a, "index").compareToIgnoreCase(str(b, "index")));
            return obj("objList", list);
        });

        s.onUser(APP, "APP080", c -> {
            JsonObject circle = mine(c);
            List<String> names = new ArrayList<>();
            JsonArray ids = c.req.has("ids") ? c.req.getAsJsonArray("ids") : new JsonArray();
            for (JsonElement id : ids) {
                JsonObject m = AccountCommands.member(circle, id.getAsLong());
                if (m == null) {
                    throw refuse("该成员已不在圈子中");
                }
                circle.getAsJsonArray("members").remove(m);
                names.add(str(ContactsCommands.person(c.store, c.store.byId("users", id.getAsLong())), "name"));
            }
            if (names.isEmpty()) {
                throw refuse("请选择圈成员");
            }
            boolean quit = ids.size() == 1 && ids.get(0).getAsLong() == c.userId();
            String me = str(ContactsCommands.person(c.store, c.user()), "name");
            JsonObject n = ContactsCommands.notice(c, circle, quit ? me + "退出了圈子" : me + "将" + String.join("、", names) + "移出了圈子");
            return obj("noticemsg", n.get("noticemsg"), "chatid", n.get("chatid"), "createdate", n.get("createDate"),
                    "groupname", n.get("groupName"), "groupimg", n.get("groupImg"), "groupcount", n.get("groupcount"));
        });
    }

    /** a member's card: ids [me, the member]; the relation is mine towards the member. */
    static void memberInfo(BackendServer s) {
        s.onUser(APP, "APP093", c -> {
            long[] ids = ContactsCommands.ids(c);
            JsonObject u = c.store.byId("users", ids[1]);
            JsonObject r = ContactsCommands.relation(c.store, ids[0], ids[1]);
            boolean added = r != null && num(r, "state") == 0;
            JsonObject company = c.store.byId("companies", num(u, "companyId"));
            JsonObject user = obj("id", str(u, "id"), "name", str(u, "name"), "nick", str(u, "nick"), "txpic", str(u, "txpic"),
                    "sex", str(u, "sex") == null ? "false" : str(u, "sex"), "email", str(u, "email"), "mobile", str(u, "mobile"),
                    "intro", str(u, "intro"), "post", str(u, "post"), "birth", str(u, "birth"), "treasure", str(u, "treasure"),
                    "level", num(u, "level"), "isenabled", Store.bool(u, "isenabled"),
                    "company", str(company, "name"), "department", AccountCommands.department(c.store, num(u, "departmentId")),
                    "isfiberhome", company != null && num(u, "companyId") == num(c.user(), "companyId"));
            return obj("user", user, "isFriend", added && ContactsCommands.FRIEND.equals(str(r, "kind")),
                    "isFamily", added && ContactsCommands.FAMILY.equals(str(r, "kind")),
                    "relation", r == null ? null : str(r, "relation"), "desp", r == null ? null : str(r, "desp"));
        });
    }

    /** a member card of staff without an account: invited by e-mail (the company's mail) to register. */
    static void invite(BackendServer s) {
        s.onUser(APP, "APP098", c -> {
            JsonObject company = c.store.byId("companies", c.companyId);
            for (JsonElement e : c.req.has("emails") ? c.req.getAsJsonArray("emails") : new JsonArray()) {
                JsonObject m = company == null ? null : AccountCommands.staff(company, null, e.getAsString());
                if (m == null) {
                    throw refuse("对方不是本企业员工");
                }
                if (c.store.find("users", "mobile", str(m, "mobile")) != null) {
                    throw refuse(str(m, "name") + "已注册");
                }
                c.store.add("invitations", obj("userId", c.userId(), "email", str(m, "email"), "companyId", c.companyId,
                        "date", AccountCommands.now()));
            }
            return null;
        });
    }

    /** adding from the company's staff (QuanZiAddMemberByDeptActivity, company server): by e-mail. */
    static void addByDepartment(BackendServer s) {
        // The department tree (QuanZiDepartmentLayout), a level at a time: the departments under the one asked for
        // (none: the company's top ones), their names encrypted, with the number of staff in each and below.
        s.onUser(APP, "APP072", c -> {
            String parent = c.str("department") == null ? "0" : c.str("department").trim();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject d : c.store.where("departments", "companyId", c.companyId)) {
                if (str(d, "parentId").equals(parent.isEmpty() ? "0" : parent)) {
                    int total = 0;
                    for (JsonElement e : c.store.byId("companies", c.companyId).getAsJsonArray("members")) {
                        total += under(c.store, num(e.getAsJsonObject(), "departmentId"), num(d, "id")) ? 1 : 0;
                    }
                    list.add(obj("id", str(d, "id"), "name", com.belvitec.fiberhome.util.AESOperator.getInstance().encrypt(str(d, "name")),
                            "total", String.valueOf(total), "parent", str(d, "parentId"),
                            "haschild", !c.store.where("departments", "parentId", num(d, "id")).isEmpty()));
                }
            }
            return obj("objList", list);
        });

        // A department's staff; the unregistered ones have no id.
        s.onUser(APP, "APP073", c -> {
            JsonObject company = c.store.byId("companies", c.companyId);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : company == null ? new JsonArray() : company.getAsJsonArray("members")) {
                JsonObject m = e.getAsJsonObject();
                if (str(m, "departmentId").equals(c.str("department"))) {
                    JsonObject u = c.store.find("users", "mobile", str(m, "mobile"));
                    list.add(obj("id", u == null ? null : str(u, "id"), "name", str(m, "name"), "email", str(m, "email"),
                            "mobile", str(m, "mobile"), "txpic", u == null ? "" : str(u, "txpic"), "isenabled", u != null,
                            "department", AccountCommands.department(c.store, num(m, "departmentId"))));
                }
            }
            return obj("objList", list);
        });

        // New members for a circle I am in.
        s.onUser(APP, "APP077", c -> {
            JsonObject circle = mine(c);
            List<String> names = new ArrayList<>();
            for (long id : staffUsers(c)) {
                if (AccountCommands.member(circle, id) == null) {
                    ContactsCommands.join(circle, new long[]{id});
                    names.add(str(ContactsCommands.person(c.store, c.store.byId("users", id)), "name"));
                }
            }
            if (names.isEmpty()) {
                throw refuse("所选成员已在圈子中");
            }
            return ContactsCommands.notice(c, circle, str(ContactsCommands.person(c.store, c.user()), "name") + "邀请"
                    + String.join("、", names) + "加入了圈子");
        });

        // A new work circle (type 2) of the creator and the staff chosen.
        s.onUser(APP, "APP076", c -> {
            List<Long> ids = new ArrayList<>();
            ids.add(c.userId());
            for (long id : staffUsers(c)) {
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
            if (ids.size() < 2) {
                throw refuse("请选择圈子成员");
            }
            List<String> names = new ArrayList<>();
            for (long id : ids) {
                names.add(str(ContactsCommands.person(c.store, c.store.byId("users", id)), "name"));
            }
            JsonObject circle = c.store.add("circles", obj("name", String.join("、", names), "type", 2, "companyId", c.companyId,
                    "isLuckyDraw", false, "createId", c.userId(), "createdate", AccountCommands.now(), "members", new JsonArray()));
            for (long id : ids) {
                ContactsCommands.join(circle, new long[]{id});
            }
            names.remove(0);
            return ContactsCommands.notice(c, circle, str(ContactsCommands.person(c.store, c.user()), "name") + "邀请"
                    + String.join("、", names) + "加入了圈子");
        });
    }

    /** the company's shuttle buses (circles.json "shuttles"), each with its type-1 circle. */
    static void shuttles(BackendServer s) {
        s.onUser(APP, "APP084", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject b : c.store.where("shuttles", "companyId", c.companyId)) {
                list.add(obj("id", str(b, "id"), "zone", str(b, "zone"), "zoneid", num(b, "zoneid"), "carnum", str(b, "carnum"),
                        "way", str(b, "way")));
            }
            return obj("shuttleList", list, "count", list.size());
        });

        s.onUser(APP, "APP024", c -> {
            JsonObject b = shuttle(c);
            return obj("routeDetails", java.util.Collections.singletonList(obj("groupid", str(b, "groupId"),
                    "carnum", str(b, "carnum"), "way", str(b, "way"), "moring", str(b, "moring"), "night", str(b, "night"),
                    "carhead", str(b, "carhead"), "carheadphone", str(b, "carheadphone"), "license", str(b, "license"))));
        });

        // Joining a bus (its detail page, or its QR code): one bus at a time, so the caller leaves the company's others.
        s.onUser(APP, "APP085", c -> {
            JsonObject circle = c.store.byId("circles", num(shuttle(c), "groupId"));
            if (AccountCommands.member(circle, c.userId()) != null) {
                throw refuse("您已在该班车圈中");
            }
            for (JsonObject g : c.store.where("circles", "type", 1)) {
                if (num(g, "companyId") == c.companyId) {
                    g.getAsJsonArray("members").remove(AccountCommands.member(g, c.userId()));
                }
            }
            ContactsCommands.join(circle, new long[]{c.userId()});
            JsonObject n = ContactsCommands.notice(c, circle, str(ContactsCommands.person(c.store, c.user()), "name") + "加入了班车圈");
            return obj("id", n.get("id"), "chatid", n.get("chatid"), "noticemsg", n.get("noticemsg"), "createDate", n.get("createDate"),
                    "joindate", n.get("joindate"), "groupName", n.get("groupName"), "groupImg", n.get("groupImg"), "groupcount", n.get("groupcount"));
        });
    }

    static JsonObject shuttle(BackendServer.Call c) {
        JsonObject b = c.store.byId("shuttles", c.num("shuttleId", 0));
        if (b == null || num(b, "companyId") != c.companyId) {
            throw refuse("该班车不存在");
        }
        return b;
    }

    /** Whether the department is this one or below it. */
    static boolean under(Store store, long deptId, long ancestor) {
        JsonObject d = store.byId("departments", deptId);
        return d != null && (deptId == ancestor || under(store, num(d, "parentId"), ancestor));
    }

    /** The users of the request's emails among this company's staff; an unregistered one is refused. */
    static List<Long> staffUsers(BackendServer.Call c) {
        JsonObject company = c.store.byId("companies", c.companyId);
        List<Long> ids = new ArrayList<>();
        for (JsonElement e : c.req.has("emails") ? c.req.getAsJsonArray("emails") : new JsonArray()) {
            JsonObject m = company == null ? null : AccountCommands.staff(company, null, e.getAsString());
            JsonObject u = m == null ? null : c.store.find("users", "mobile", str(m, "mobile"));
            if (u == null) {
                throw refuse(e.getAsString() + "尚未注册");
            }
            ids.add(num(u, "id"));
        }
        return ids;
    }

    /** my TV boxes: MeCommands' "boxes" records {mac, nick, version, userId, createdate} (renamed and unbound there). */
    static void boxes(BackendServer s) {
        s.onUser(BackendServer.CONTACTS, "APP191", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject b : c.store.where("boxes", "userId", c.userId())) {
                list.add(obj("mac", str(b, "mac"), "nick", str(b, "nick"), "version", str(b, "version"),
                        "userid", str(b, "userId"), "createdate", str(b, "createdate")));
            }
            return obj("caseList", list);
        });
    }

    /** EditFamilyActvity: a family member back to a friend (APP196), or no longer related at all (APP194). */
    static void family(BackendServer s) {
        s.onUser(BackendServer.CONTACTS, "APP196", c -> {
            long[] ids = ContactsCommands.ids(c);
            for (long[] pair : new long[][]{{ids[0], ids[1]}, {ids[1], ids[0]}}) {
                JsonObject r = ContactsCommands.relation(c.store, pair[0], pair[1]);
                if (r == null || !ContactsCommands.FAMILY.equals(str(r, "kind"))) {
                    throw refuse("对方不是您的家人");
                }
                r.addProperty("kind", ContactsCommands.FRIEND);
                r.addProperty("relation", ContactsCommands.FRIEND);
            }
            return null;
        });

        s.onUser(BackendServer.CONTACTS, "APP194", c -> {
            long[] ids = ContactsCommands.ids(c);
            JsonObject mine = ContactsCommands.relation(c.store, ids[0], ids[1]);
            if (mine == null) {
                throw refuse("对方不是您的好友");
            }
            c.store.array("relations").remove(mine);
            c.store.array("relations").remove(ContactsCommands.relation(c.store, ids[1], ids[0]));
            return null;
        });
    }

    /** The circle of the request's id, which the caller must be in. */
    static JsonObject mine(BackendServer.Call c) {
        JsonObject circle = c.store.byId("circles", c.num("id", 0));
        if (circle == null || AccountCommands.member(circle, c.userId()) == null) {
            throw refuse("您不在该圈子中");
        }
        return circle;
    }
}

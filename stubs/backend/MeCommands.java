// Stands in for the app's backend: the personal-centre commands (the "me" tab): the
// "me" header, profile edits and the avatar, my messages (the "messages" records of me.json: system notices and
// replies to me), the riches page, feedback, the legacy family list and TV boxes, and my events.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.APP;
import static backend.BackendServer.FEEDBACK;
import static backend.BackendServer.NEWS_ACTIVITY;
import static backend.BackendServer.TV;
import static backend.BackendServer.USER;
import static backend.BackendServer.obj;
import static backend.BackendServer.refuse;
import static backend.Store.num;
import static backend.Store.str;

class MeCommands {

    static void register(BackendServer s) {
        s.seed("me");
        feedback(s);
        family(s);
        familyEdit(s);
        events(s);
        boxes(s);

        // The "me" header: level, riches, points, and whether messages came since I last looked.
        s.onUser(APP, "APP071", c -> {
            boolean isNew = false;
            for (JsonObject m : c.store.where("messages", "userId", c.userId())) {
                String seen = c.str("system".equals(str(m, "kind")) ? "sysLastClickDate" : "comLastClickDate");
                isNew |= seen == null || str(m, "createdate").compareTo(seen) > 0;
            }
            return obj("level", num(c.user(), "level"), "levelName", str(c.user(), "levelname"),
                    "treasure", str(c.user(), "treasure"), "point", str(c.user(), "points"), "isNew", isNew);
        });

        // What the riches page (html5page/web/wealth.html of me.json) asks for the user in its URL: no login (a web page).
        s.on(APP, "WEALTH", c -> {
            JsonObject u = c.store.byId("users", c.num("userId", 0));
            if (u == null) {
                throw refuse("用户不存在");
            }
            return obj("treasure", str(u, "treasure"), "point", str(u, "points"), "levelName", str(u, "levelname"));
        });

        // Profile edits: each field sent is changed (nick 1-10 characters, intro at most 30).
        s.onUser(APP, "APP025", c -> {
            String nick = c.str("nick");
            if (nick != null && nick.length() > 10) {
                throw refuse("昵称长度不能大于10位");
            }
            if (c.str("intro") != null && c.str("intro").length() > 30) {
                throw refuse("个性签名不能超过30字");
            }
            for (String field : new String[]{"nick", "sex", "birth", "intro"}) {
                if (c.str(field) != null) {
                    c.user().addProperty(field, c.str(field));
                }
            }
            return null;
        });

        // A new avatar: the object the app uploaded to the common bucket becomes my txpic.
        s.onUser(APP, "APP027", c -> {
            String pic = c.need("picName", "图片名为空");
            if (c.store.file(str(c.store.data, "commonBucket") + "/" + pic) == null) {
                throw refuse("图片不存在");
            }
            c.user().addProperty("txpic", pic);
            return obj("txpic", pic);
        });

        // My messages, 10 from index, newest first: APP066 system notices, APP067/APP141 replies and @s to me.
        for (String[] cmd : new String[][]{{APP, "APP066", "system"}, {APP, "APP067", "reply"},
                {USER, "APP066", "system"}, {USER, "APP141", "reply"}}) {
            s.onUser(cmd[0], cmd[1], c -> {
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject m : c.store.where("messages", "userId", c.userId())) {
                    if (cmd[2].equals(str(m, "kind"))) {
                        mine.add(0, m);
                    }
                }
                mine.sort((a, b) -> str(b, "createdate").compareTo(str(a, "createdate")));
                int from = (int) Math.min(c.num("index", 0), mine.size());
                return obj("count", mine.size(), "messageList", mine.subList(from, Math.min(from + 10, mine.size())));
            });
        }

        // Deletes one of my messages; APP140 marks one read.
        s.onUser(APP, "APP068", c -> {
            c.store.array("messages").remove(message(c));
            return null;
        });
        s.onUser(USER, "APP140", c -> {
            message(c).addProperty("isread", true);
            return null;
        });
    }

    /** the legacy family list (my family relations) and adding a member by mobile (at most 5). */
    static void family(BackendServer s) {
        s.onUser(APP, "APP035", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : c.store.where("relations", "userId", c.userId())) {
                JsonObject u = c.store.byId("users", num(r, "otherId"));
                if (u != null && ContactsCommands.FAMILY.equals(str(r, "kind")) && num(r, "state") == 0) {
                    list.add(obj("id", str(u, "id"), "name", str(r, "familyName") != null ? str(r, "familyName")
                                    : str(ContactsCommands.person(c.store, u), "name"),
                            "mobile", str(u, "mobile"), "relation", str(r, "relation"), "txpic", str(u, "txpic"),
                            "intro", str(r, "desp"), "treasure", num(u, "treasure"), "point", num(u, "points")));
                }
            }
            return obj("familyList", list);
        });

        s.onUser(APP, "APP037", c -> {
            String mobile = c.need("mobile", "请输入手机号");
            if (ContactsCommands.family(c.store, c.userId()) >= 5) {
                throw refuse("家人最多只能添加5位");
            }
            JsonObject u = c.store.find("users", "mobile", mobile);
            if (u != null && num(u, "id") == c.userId()) {
                throw refuse("不能添加自己为家人");
            }
            if (u == null) {
                c.store.add("invitations", obj("userId", c.userId(), "mobile", mobile, "relation", c.str("relation"),
                        "description", c.str("familyName"), "date", AccountCommands.now()));
                return null;
            }
            for (long[] pair : new long[][]{{c.userId(), num(u, "id")}, {num(u, "id"), c.userId()}}) {
                JsonObject r = ContactsCommands.relation(c.store, pair[0], pair[1]);
                if (r == null) {
                    ContactsCommands.link(c.store, pair[0], pair[1], ContactsCommands.FAMILY, c.str("relation"), 0);
                } else {
                    r.addProperty("kind", ContactsCommands.FAMILY);
                    r.addProperty("relation", c.str("relation"));
                    r.addProperty("state", 0);
                }
            }
            ContactsCommands.relation(c.store, c.userId(), num(u, "id")).addProperty("desp", c.str("intro"));
            return null;
        });
    }

    /** A family member's page (MyFamilyDetailActivity) -> EditPersonActivity: my name and impression for them, or deleting them. */
    static void familyEdit(BackendServer s) {
        s.onUser(APP, "APP036", c -> {
            JsonObject r = myFamily(c);
            JsonObject u = c.store.byId("users", num(r, "otherId"));
            if (!str(u, "mobile").equals(c.str("mobile"))) {
                throw refuse("家人的手机号不能修改");
            }
            String intro = c.need("intro", "印象不能为空");
            if (intro.length() > 12) {
                throw refuse("印象长度不能大于12位");
            }
            r.addProperty("familyName", c.need("familyName", "姓名不能为空"));
            r.addProperty("desp", intro);
            return null;
        });

        // Both sides' family relation ends.
        s.onUser(APP, "APP038", c -> {
            JsonObject r = myFamily(c);
            c.store.array("relations").remove(ContactsCommands.relation(c.store, num(r, "otherId"), c.userId()));
            c.store.array("relations").remove(r);
            return null;
        });
    }

    /** My family relation to the request's familyId (the member's user id). */
    static JsonObject myFamily(BackendServer.Call c) {
        JsonObject r = ContactsCommands.relation(c.store, c.userId(), c.num("familyId", 0));
        if (r == null || !ContactsCommands.FAMILY.equals(str(r, "kind")) || num(r, "state") != 0) {
            throw refuse("对方不是您的家人");
        }
        return r;
    }

    /** my events: the events a user joined (the events area's "activityJoins"), 20 a page; deleting one. */
    static void events(BackendServer s) {
        s.onUser(NEWS_ACTIVITY, "APP020", c -> {
            long userId = c.num("userId", c.userId());
            String now = AccountCommands.now();
            List<JsonObject> page = new ArrayList<>();
            List<JsonObject> joins = c.store.where("activityJoins", "userId", userId);
            int skip = (int) c.num("index", 0);
            for (int i = joins.size() - 1; i >= 0 && page.size() < 20; i--) {
                JsonObject a = c.store.byId("activities", num(joins.get(i), "activityId"));
                boolean ended = a != null && str(a, "endtime") != null && str(a, "endtime").compareTo(now) < 0;
                if (a == null || "1".equals(c.str("condition")) && ended || "2".equals(c.str("condition")) && !ended || skip-- > 0) {
                    continue;
                }
                page.add(obj("id", str(a, "id"), "title", str(a, "name"), "type", num(a, "typeid"),
                        "createDate", str(a, "begintime"), "endTime", str(a, "endtime"), "joinDate", str(joins.get(i), "joindate"),
                        "participant", c.store.where("activityJoins", "activityId", num(a, "id")).size(),
                        "titleImage", a.has("titleImages") ? a.get("titleImages") : new JsonArray()));
            }
            return obj("currentDate", now, "objectList", page);
        });

        s.onUser(APP, "APP021", c -> {
            for (JsonObject j : c.store.where("activityJoins", "userId", c.num("userId", c.userId()))) {
                if (c.need("activityId", "活动为空").equals(str(j, "activityId"))) {
                    c.store.array("activityJoins").remove(j);
                    return null;
                }
            }
            throw refuse("您没有参加该活动");
        });
    }

    /** TV boxes: the "boxes" records {mac, nick, version, userId, createdate}; a box is bound to one user. */
    static void boxes(BackendServer s) {
        s.onUser(APP, "APP028", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject b : c.store.where("boxes", "userId", c.num("userId", c.userId()))) {
                list.add(obj("mac", str(b, "mac"), "nick", str(b, "nick"), "version", str(b, "version"), "createdate", str(b, "createdate")));
            }
            return obj("caseList", list);
        });

        s.onUser(TV, "TV004", c -> {
            String mac = c.need("mac", "盒子地址为空");
            JsonObject b = c.store.find("boxes", "mac", mac);
            if (b != null && num(b, "userId") != c.userId()) {
                throw refuse("该盒子已被其他用户绑定");
            }
            if (b == null) {
                b = c.store.add("boxes", obj("mac", mac, "userId", c.userId(), "createdate", AccountCommands.now()));
            }
            b.addProperty("nick", c.need("nick", "盒子名称不能为空"));
            b.addProperty("version", c.str("version"));
            return null;
        });

        s.onUser(TV, "TV003", c -> {
            myBox(c).addProperty("nick", c.need("nick", "盒子名称不能为空"));
            return null;
        });

        s.onUser(TV, "TV005", c -> {
            c.store.array("boxes").remove(myBox(c));
            return null;
        });
    }

    static JsonObject myBox(BackendServer.Call c) {
        JsonObject b = c.store.find("boxes", "mac", c.need("mac", "盒子地址为空"));
        if (b == null || num(b, "userId") != c.userId()) {
            throw refuse("您没有绑定该盒子");
        }
        return b;
    }

    /** feedback: its types, and what users send (with or without images). */
    static void feedback(BackendServer s) {
        s.on(FEEDBACK, "GET_FEEDBACK_TYPE", c -> obj("activityList", c.store.list("feedbackTypes")));

        s.onUser(FEEDBACK, "FEEDBACK_COMMIT", c -> {
            if (c.store.byId("feedbackTypes", c.num("feedbackType", -1)) == null) {
                throw refuse("请选择反馈类型");
            }
            return save(c, c.num("feedbackType", -1));
        });

        // The older form with the images uploaded to OSS first.
        s.onUser(APP, "APP033", c -> save(c, 0));
    }

    static JsonObject save(BackendServer.Call c, long type) {
        String content = c.need("content", "请先填写反馈内容");
        if (content.length() > 200) {
            throw refuse("反馈内容不能超过200个字符限制");
        }
        JsonArray images = c.req.has("imageUrl") && c.req.get("imageUrl").isJsonArray() ? c.req.getAsJsonArray("imageUrl") : new JsonArray();
        for (JsonElement image : images) {
            if (c.store.file(str(c.store.data, "commonBucket") + "/" + image.getAsString()) == null) {
                throw refuse("图片不存在");
            }
        }
        c.store.add("feedbacks", obj("userId", c.userId(), "feedbackType", type, "content", content, "imageUrl", images,
                "date", AccountCommands.now()));
        return null;
    }

    static JsonObject message(BackendServer.Call c) {
        JsonObject m = c.store.byId("messages", c.num("messageID", 0));
        if (m == null || num(m, "userId") != c.userId()) {
            throw refuse("消息不存在");
        }
        return m;
    }
}

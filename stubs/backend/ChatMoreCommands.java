// Stands in for the app's backend: a circle's settings (QuanZiInfoActivity's members and switches
// APP079, pin APP088, clear history APP095, leave a private chat APP109), forwarding several messages (BATCH_FORWARD)
// and in company circles check-in (APP086/APP087, adjusted by MODIFY_SIGN), trip (APP106) and vacation (APP107).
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

class ChatMoreCommands {

    static void register(BackendServer s) {
        // The circle's settings as this member sees them: the first members (limit), its switches; the first member made it.
        s.onUser(GROUP, "APP079", c -> {
            JsonObject circle = ChatCommands.circle(c, c.num("id", 0));
            JsonObject me = AccountCommands.member(circle, c.userId());
            JsonArray members = circle.getAsJsonArray("members");
            long limit = c.num("limit", members.size());
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : members) {
                JsonObject u = c.store.byId("users", num(e.getAsJsonObject(), "userId"));
                if (u != null && list.size() < limit) {
                    list.add(obj("id", str(u, "id"), "name", ChatCommands.name(u), "txpic", c.abs(str(u, "txpic")),
                            "isenabled", u.has("isenabled") ? u.get("isenabled") : true, "jobstatus", num(u, "jobstatus")));
                }
            }
            return obj("name", str(circle, "name"), "intro", str(circle, "intro"), "groupcount", members.size(),
                    "objList", list, "type", num(circle, "type"), "isTop", Store.bool(me, "istop"), "isNick", Store.bool(me, "isNick"),
                    "isGroup", num(members.get(0).getAsJsonObject(), "userId") == c.userId(), "shuttleId", str(circle, "shuttleId"));
        });

        s.onUser(APP, "APP088", c -> {
            AccountCommands.member(ChatCommands.circle(c, c.num("id", 0)), c.userId()).addProperty("istop", "true".equals(c.str("isTop")));
            return null;
        });

        // Clear history: the member's history starts now (APP082 gives nothing older than joindate).
        s.onUser(APP, "APP095", c -> {
            String now = ChatCommands.date(System.currentTimeMillis()).substring(0, 19);
            AccountCommands.member(ChatCommands.circle(c, c.num("groupId", 0)), c.userId()).addProperty("joindate", now);
            return obj("groupId", c.str("groupId"), "createdate", now);
        });

        // Leaving a private chat (type 4); other circles are left with APP080 (CircleMemberCommands).
        s.onUser(GROUP, "APP109", c -> {
            JsonObject circle = ChatCommands.circle(c, c.num("groupId", 0));
            circle.getAsJsonArray("members").remove(AccountCommands.member(circle, c.userId()));
            return null;
        });

        // several messages forwarded into one circle: copies sent by me, queued for its other members.
        s.onUser(GROUP, "BATCH_FORWARD", c -> {
            JsonObject circle = ChatCommands.circle(c, c.num("groupId", 0));
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : c.req.getAsJsonArray("ids")) {
                JsonObject src = c.store.byId("chats", e.getAsLong());
                if (src == null || AccountCommands.member(c.store.byId("circles", num(src, "groupId")), c.userId()) == null) {
                    throw refuse("消息不存在");
                }
                List<JsonObject> chats = ChatCommands.chats(c.store, circle);
                long prev = chats.isEmpty() ? 0 : num(chats.get(chats.size() - 1), "chatid");
                long ms = System.currentTimeMillis();
                JsonObject chat = src.deepCopy();
                chat.remove("id");
                chat.remove("text");
                if (!src.has("content")) {
                    chat.addProperty("content", com.belvitec.fiberhome.util.AESOperator.getInstance().encrypt(str(src, "text")));
                }
                chat.add("groupId", circle.get("id"));
                chat.addProperty("userid", c.userId());
                chat.addProperty("username", ChatCommands.name(c.user()));
                chat.addProperty("txpic", c.abs(str(c.user(), "txpic")));
                chat.addProperty("createdate", ChatCommands.date(ms));
                chat.addProperty("createms", ms);
                chat.addProperty("prevChatId", prev);
                chat = c.store.add("chats", chat);
                chat.add("chatid", chat.get("id"));
                ChatCommands.push(c.store, circle, chat, c.userId());
                out.add(obj("id", chat.get("id"), "chatid", chat.get("id"), "createdate", ChatCommands.date(ms), "createms", ms,
                        "prevChatId", prev, "fileurl", str(chat, "fileurl")));
            }
            return obj("obj", out);
        });

        // check-in (APP087 in a shuttle-bus circle): a type 6 message holding the place, and a sign record whose id the
        // app keeps as the message's remark for MODIFY_SIGN; the sender is at work again (jobstatus 1).
        BackendServer.Command sign = c -> {
            JsonObject circle = ChatCommands.circle(c, c.num("groupId", 0));
            List<JsonObject> chats = ChatCommands.chats(c.store, circle);
            long prev = chats.isEmpty() ? 0 : num(chats.get(chats.size() - 1), "chatid");
            long ms = System.currentTimeMillis();
            c.user().addProperty("jobstatus", 1);
            JsonObject record = obj("userId", c.userId(), "groupId", circle.get("id"), "position", c.str("position"),
                    "latitude", c.req.get("latitude"), "longitude", c.req.get("longitude"), "province", c.str("province"),
                    "city", c.str("city"), "country", c.str("country"), "createdate", ChatCommands.date(ms));
            JsonObject chat = c.store.add("chats", obj("groupId", circle.get("id"), "userid", c.userId(),
                    "username", ChatCommands.name(c.user()), "txpic", c.abs(str(c.user(), "txpic")), "contenttype", 6,
                    "content", place(record), "fileurl", "", "jobstatus", 1, "createdate", ChatCommands.date(ms), "createms", ms, "prevChatId", prev));
            chat.add("chatid", chat.get("id"));
            record.add("chatId", chat.get("id"));
            c.store.add("signs", record);
            ChatCommands.push(c.store, circle, chat, c.userId());
            return obj("id", record.get("id"), "chatid", chat.get("id"), "createdate", ChatCommands.date(ms), "createms", ms, "prevChatId", prev);
        };
        s.onUser(GROUP, "APP086", sign);
        s.onUser(GROUP, "APP087", sign);

        // The sender moves their check-in to a nearby place: the record and the message change, the others get push 22.
        s.onUser(GROUP, "MODIFY_SIGN", c -> {
            JsonObject record = c.store.byId("signs", c.num("id", 0));
            if (record == null || num(record, "chatId") != c.num("chatId", 0) || num(record, "userId") != c.userId()) {
                throw refuse("签到记录不存在");
            }
            JsonObject circle = ChatCommands.circle(c, num(record, "groupId"));
            record.addProperty("position", c.str("position"));
            record.add("latitude", c.req.get("latitude"));
            record.add("longitude", c.req.get("longitude"));
            JsonObject chat = c.store.byId("chats", num(record, "chatId"));
            chat.addProperty("content", place(record));
            long ms = System.currentTimeMillis();
            for (JsonElement e : circle.getAsJsonArray("members")) {
                long userId = num(e.getAsJsonObject(), "userId");
                if (userId != c.userId()) {
                    c.store.offline(userId, num(circle, "companyId")).add(obj("messagetype", 22, "chatid", chat.get("id"),
                            "groupid", circle.get("id"), "address", c.str("position"), "createms", ms, "createdate", ChatCommands.date(ms)));
                }
            }
            return null;
        });

        // trip and vacation: the caller's job status, which their later messages carry (2 trip, 3 vacation).
        s.onUser(GROUP, "APP106", c -> {
            c.user().addProperty("jobstatus", 2);
            return null;
        });
        s.onUser(GROUP, "APP107", c -> {
            c.user().addProperty("jobstatus", 3);
            return null;
        });
    }

    /** A check-in's content as the app reads it (Response078.LocationInfo JSON), encrypted like every message. */
    static String place(JsonObject record) {
        return com.belvitec.fiberhome.util.AESOperator.getInstance().encrypt(obj("lat", record.get("latitude"), "lon", record.get("longitude"),
                "address", str(record, "position"), "province", str(record, "province"), "city", str(record, "city"),
                "country", str(record, "country")).toString());
    }

}

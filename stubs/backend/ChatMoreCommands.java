// Stands in for the app's backend: a circle's settings (jobs/4-chat-and-emoticons.md C13: members and switches
// APP079, pin APP088, clear history APP095, leave a private chat APP109) and forwarding several messages (C11 BATCH_FORWARD).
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
                            "isenabled", true, "jobstatus", num(u, "jobstatus")));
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

        // C11 several messages forwarded into one circle: copies sent by me, queued for its other members.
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
    }

}

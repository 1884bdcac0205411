// Stands in for the app's backend: the circles' messages (ChatActivity): sending (APP083), history
// (APP082, GET_CHATMSG), the offline queues GET_OFFLINEMSG hands over, message actions and circle settings.
// A company circle (type 1, 2 or 3, with a companyId) is served by its company's server (/c/{id}/...), the
// others by the common server, as QuanZiGroup.isCompany() has the app choose.
package backend;

import com.belvitec.fiberhome.util.AESOperator;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static backend.BackendServer.APP;
import static backend.BackendServer.GROUP;
import static backend.BackendServer.obj;
import static backend.BackendServer.refuse;
import static backend.Store.num;
import static backend.Store.str;

class ChatCommands {

    static void register(BackendServer s) {
        s.seed("chat");

        // send: stored, then queued for the other members' offline pull.
        s.onUser(GROUP, "APP083", c -> {
            JsonObject circle = circle(c, c.num("groupId", 0));
            List<JsonObject> chats = chats(c.store, circle);
            long prev = chats.isEmpty() ? 0 : num(chats.get(chats.size() - 1), "chatid");
            long ms = System.currentTimeMillis();
            JsonObject chat = c.store.add("chats", obj("groupId", circle.get("id"), "userid", c.userId(),
                    "username", name(c.user()), "txpic", c.abs(str(c.user(), "txpic")), "contenttype", c.num("type", 1),
                    "content", c.str("content"), "fileurl", c.str("fileName"), "isoriginal", "true".equals(c.str("isOriginal")),
                    "jobstatus", num(c.user(), "jobstatus"), "createdate", date(ms), "createms", ms, "prevChatId", prev));
            chat.add("chatid", chat.get("id"));
            push(c.store, circle, chat, c.userId());
            return obj("id", chat.get("id"), "chatid", chat.get("id"), "createdate", date(ms), "createms", ms,
                    "prevChatId", prev, "fileurl", c.str("fileName"));
        });

        s.onUser(APP, "APP081", ChatCommands::edit);

        // Deleting a circle from the circles tab (long-press, 删除): the caller is no longer in it.
        s.onUser(GROUP, "APP124", c -> {
            JsonObject circle = circle(c, c.num("groupId", 0));
            circle.getAsJsonArray("members").remove(AccountCommands.member(circle, c.userId()));
            return null;
        });

        // The "n条消息@了你" banner tapped: the @ message (type 10 from adminId, naming the caller or everyone) is read.
        s.onUser(APP, "APP100", c -> {
            JsonObject chat = c.store.byId("chats", c.num("chatId", 0));
            if (chat == null || num(chat, "contenttype") != 10 || num(chat, "userid") != c.num("adminId", 0)) {
                throw refuse("消息不存在");
            }
            circle(c, num(chat, "groupId"));
            String text = chat.has("content") ? AESOperator.getInstance().decrypt(str(chat, "content")) : str(chat, "text");
            JsonArray at = JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("at");
            if (at == null || !at.contains(new JsonPrimitive(c.userId())) && !at.contains(new JsonPrimitive(-1))) {
                throw refuse("该消息没有@你");
            }
            chat.add("atRead", chat.has("atRead") ? chat.get("atRead") : new JsonArray());
            if (!chat.getAsJsonArray("atRead").contains(new JsonPrimitive(c.userId()))) {
                chat.getAsJsonArray("atRead").add(c.userId());
            }
            return null;
        });

        // Sent with every @ message (MessageSender): the members named who have no account in use (isenabled false)
        // are mailed an invitation to register; code 5 when one of them cannot be mailed.
        s.onUser(APP, "APP102", c -> {
            for (JsonElement id : c.req.has("ids") ? c.req.getAsJsonArray("ids") : new JsonArray()) {
                JsonObject u = c.store.byId("users", id.getAsLong());
                if (u == null) {
                    throw refuse("用户不存在");
                }
                if (str(u, "email") == null) {
                    throw refuse(name(u) + "已被暂停或禁用，无法发送邀请邮件");
                }
                c.store.add("invitations", obj("userId", c.userId(), "name", c.str("name"), "email", str(u, "email"),
                        "companyId", c.companyId, "date", AccountCommands.now()));
            }
            return null;
        });

        // The whole of a long message a push only announced (MessagePuller.pullLongMsg).
        s.onUser(GROUP, "GET_CHAT_CONTENT", c -> {
            JsonObject chat = c.store.byId("chats", c.num("id", 0));
            if (chat == null) {
                throw refuse("消息不存在");
            }
            return obj("chat", bean(c.store, circle(c, num(chat, "groupId")), chat));
        });

        // The phone of a member who @-ed me (ChatAtRemindActivity's call button).
        s.onUser(APP, "APP099", c -> {
            JsonObject u = c.store.byId("users", c.num("userId", 0));
            if (u == null) {
                throw refuse("用户不存在");
            }
            return obj("phone", str(u, "mobile"));
        });

        // recall: the sender's own message within 2 minutes becomes a notice (noticetype 3) under the same chatid.
        s.onUser(APP, "APP092", c -> {
            JsonObject circle = circle(c, c.num("groupId", 0));
            JsonObject chat = c.store.byId("chats", c.num("id", 0));
            if (chat == null || num(chat, "groupId") != num(circle, "id") || num(chat, "userid") != c.userId()) {
                throw refuse("消息不存在");
            }
            if (System.currentTimeMillis() - num(chat, "createms") > 120000) {
                throw refuse("发送时间超过2分钟的消息不能被撤回");
            }
            long ms = System.currentTimeMillis();
            chat.addProperty("contenttype", 7);
            chat.addProperty("fileurl", "");
            chat.addProperty("content", AESOperator.getInstance().encrypt(obj("noticetype", 3, "groupid", circle.get("id"),
                    "userid", c.userId(), "noticemsg", "撤回了一条消息", "createdate", date(ms)).toString()));
            push(c.store, circle, chat, c.userId());
            return obj("noticemsg", "你撤回了一条消息", "chatid", chat.get("id"), "createdate", date(ms));
        });

        // delete: the messages are gone from this member's history only.
        s.onUser(APP, "APP094", c -> {
            circle(c, c.num("groupId", 0));
            for (JsonElement id : c.req.getAsJsonArray("ids")) {
                JsonObject chat = c.store.byId("chats", id.getAsLong());
                if (chat != null) {
                    chat.add("deletedBy", chat.has("deletedBy") ? chat.get("deletedBy") : new JsonArray());
                    chat.getAsJsonArray("deletedBy").add(c.userId());
                }
            }
            return null;
        });

        // gap fill: the messages after lastChatId and before currentChatId.
        s.onUser(GROUP, "GET_CHATMSG", c -> {
            JsonObject circle = circle(c, c.num("id", 0));
            long last = c.num("lastChatId", 0);
            long current = c.num("currentChatId", Long.MAX_VALUE);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject chat : chats(c.store, circle)) {
                if (num(chat, "chatid") > last && num(chat, "chatid") < current) {
                    out.add(bean(c.store, circle, chat));
                }
            }
            return obj("objList", out, "finished", true);
        });

        // history: the circle's messages since the member joined (beginDate) up to endDate, newest first.
        s.onUser(GROUP, "APP082", c -> {
            JsonObject circle = circle(c, c.num("groupId", 0));
            String begin = c.str("beginDate");
            String end = c.str("endDate");
            List<JsonObject> out = new ArrayList<>();
            List<JsonObject> chats = chats(c.store, circle);
            for (int i = chats.size() - 1; i >= 0 && out.size() < 20; i--) {
                JsonObject chat = chats.get(i);
                String d = str(chat, "createdate");
                if (chat.has("deletedBy") && chat.getAsJsonArray("deletedBy").contains(new JsonPrimitive(c.userId()))) {
                    continue;
                }
                if ((begin == null || d.compareTo(begin) >= 0) && (end == null || d.compareTo(end) < 0)) {
                    JsonObject o = bean(c.store, circle, chat);
                    o.addProperty("groupId", num(chat, "groupId"));
                    out.add(o);
                }
            }
            return obj("objList", out, "count", out.size());
        });
    }

    // circle name / intro (and the member's show-nickname switch); a rename is a notice to the others.
    static JsonObject edit(BackendServer.Call c) {
        JsonObject circle = circle(c, c.num("id", 0));
        String name = c.str("name");
        if (c.str("intro") != null) {
            circle.addProperty("intro", c.str("intro"));
        }
        if (name == null) {
            AccountCommands.member(circle, c.userId()).addProperty("isNick", "true".equals(c.str("isNick")));
            return null;
        }
        if (name.length() > 10) {
            throw refuse("圈名称长度不能大于10位");
        }
        circle.addProperty("name", name);
        String notice = "修改圈名称为“" + name + "”";
        long ms = System.currentTimeMillis();
        JsonObject chat = c.store.add("chats", obj("groupId", circle.get("id"), "userid", c.userId(), "username", name(c.user()),
                "contenttype", 7, "createdate", date(ms), "createms", ms, "content", AESOperator.getInstance().encrypt(
                        obj("noticetype", 4, "groupid", circle.get("id"), "groupname", name, "userid", c.userId(), "noticemsg", notice,
                                "createdate", date(ms)).toString())));
        chat.add("chatid", chat.get("id"));
        for (JsonElement e : circle.getAsJsonArray("members")) {
            long userId = num(e.getAsJsonObject(), "userId");
            if (userId != c.userId()) {
                c.store.offline(userId, num(circle, "companyId")).add(bean(c.store, circle, chat));
            }
        }
        return obj("noticemsg", "你" + notice, "chatid", chat.get("id"), "createdate", date(ms));
    }

    // ---------------------------------------------------------------- helpers

    /** The circle asked for, as the caller may use it on this server; code 1 when the caller is not a member. */
    static JsonObject circle(BackendServer.Call c, long id) {
        JsonObject circle = c.store.byId("circles", id);
        if (circle == null || num(circle, "companyId") != c.companyId) {
            throw refuse("圈子不存在");
        }
        if (AccountCommands.member(circle, c.userId()) == null) {
            throw new BackendServer.Refused(1, "你已不在该圈子中");
        }
        return circle;
    }

    /** The circle's messages, oldest first. */
    static List<JsonObject> chats(Store store, JsonObject circle) {
        return store.where("chats", "groupId", str(circle, "id"));
    }

    /** Queues a message (a PushBean) for every member but one on the circle's server. */
    static void push(Store store, JsonObject circle, JsonObject chat, long except) {
        for (JsonElement e : circle.getAsJsonArray("members")) {
            long userId = num(e.getAsJsonObject(), "userId");
            if (userId != except) {
                store.offline(userId, num(circle, "companyId")).add(bean(store, circle, chat));
            }
        }
    }

    /** A stored message as the app's PushBean (messagetype 4); seeded messages carry plain "text". */
    static JsonObject bean(Store store, JsonObject circle, JsonObject chat) {
        JsonObject b = chat.deepCopy();
        b.remove("id");
        b.remove("groupId");
        b.remove("text");
        if (!chat.has("content")) {
            b.addProperty("content", AESOperator.getInstance().encrypt(str(chat, "text")));
        }
        b.addProperty("messagetype", num(chat, "contenttype") == 7 ? 7 : 4);
        String notice = num(chat, "contenttype") == 7 ? AESOperator.getInstance().decrypt(str(b, "content")) : null;
        if (notice != null && notice.startsWith("{")) {
            // a notice also carries its type and text in the clear, as a push hands them over
            JsonObject n = JsonParser.parseString(notice).getAsJsonObject();
            b.add("noticetype", n.get("noticetype"));
            b.addProperty("noticemsg", str(chat, "username") + str(n, "noticemsg"));
        }
        b.add("groupid", circle.get("id"));
        b.add("grouptype", circle.get("type"));
        b.addProperty("groupname", str(circle, "name"));
        b.addProperty("groupcount", circle.getAsJsonArray("members").size());
        return b;
    }

    static String name(JsonObject user) {
        return str(user, "name") != null ? str(user, "name") : str(user, "nick");
    }

    static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(ms));
    }
}

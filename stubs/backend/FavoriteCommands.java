// Stands in for the app's backend: a user's favourites on /app/favorites/service.do (FAVORITES_ADD, _DELETE,
// _LIST). Records in "favorites": {id, userId, type, title, targetId, chat, createdate}. Types (FavoriteBean):
// 1 news, 2 activity, 5 video news (a targetId into "news" / "activities"), the others a chat message kept as sent.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.FAVORITE;
import static backend.BackendServer.obj;
import static backend.BackendServer.refuse;
import static backend.Store.num;
import static backend.Store.str;

class FavoriteCommands {

    static void register(BackendServer s) {
        s.onUser(FAVORITE, "FAVORITES_ADD", c -> {
            long type = c.num("type", 0);
            JsonObject o = obj("userId", c.userId(), "type", type, "title", c.str("title"),
                    "createdate", AccountCommands.now());
            if (c.req.has("chat") && c.req.get("chat").isJsonObject()) {
                o.add("chat", c.req.get("chat"));
            } else {
                String targetId = c.need("targetId", "收藏对象为空");
                if (target(c.store, type, targetId) == null) {
                    throw refuse("该内容已不存在");
                }
                for (JsonObject f : c.store.where("favorites", "userId", c.userId())) {
                    if (num(f, "type") == type && targetId.equals(str(f, "targetId"))) {
                        throw refuse("您已收藏过");
                    }
                }
                o.addProperty("targetId", targetId);
            }
            return obj("id", str(c.store.add("favorites", o), "id"));
        });

        // Several chat messages (ChatActivity's multi-select, 收藏) by their chatids: each kept as the message it is
        // (the PushBean the circle's members got), typed as FavoriteHelper.convertMsgTypeToFavoriteType, titled by its sender.
        s.onUser(FAVORITE, "FAVORITES_BATCH_ADD", c -> {
            JsonArray ids = c.req.has("ids") ? c.req.getAsJsonArray("ids") : new JsonArray();
            if (ids.size() == 0) {
                throw refuse("请选择要收藏的消息");
            }
            List<JsonObject> add = new ArrayList<>();
            for (JsonElement id : ids) {
                JsonObject chat = c.store.byId("chats", id.getAsLong());
                JsonObject circle = chat == null ? null : c.store.byId("circles", num(chat, "groupId"));
                if (circle == null || AccountCommands.member(circle, c.userId()) == null) {
                    throw refuse("消息不存在");
                }
                add.add(obj("userId", c.userId(), "type", type(num(chat, "contenttype")), "title", str(chat, "username"),
                        "chat", ChatCommands.bean(c.store, circle, chat), "createdate", AccountCommands.now()));
            }
            for (JsonObject f : add) {
                c.store.add("favorites", f);
            }
            return null;
        });

        s.onUser(FAVORITE, "FAVORITES_DELETE", c -> {
            JsonObject f = c.store.byId("favorites", c.num("id", 0));
            if (f == null || num(f, "userId") != c.userId()) {
                throw refuse("该收藏不存在");
            }
            c.store.array("favorites").remove(f);
            return null;
        });

        // Newest first; type narrows (3 "消息" = every chat message but voice), title searches the titles.
        s.onUser(FAVORITE, "FAVORITES_LIST", c -> {
            String type = c.str("type");
            String title = c.str("title");
            List<JsonObject> mine = c.store.where("favorites", "userId", c.userId());
            List<JsonObject> page = new ArrayList<>();
            int skip = (int) c.num("index", 0);
            for (int i = mine.size() - 1; i >= 0 && page.size() < c.num("pagesize", 20); i--) {
                JsonObject f = mine.get(i);
                long t = num(f, "type");
                boolean typeOk = type == null || ("3".equals(type) ? f.has("chat") && t != 4 : type.equals(str(f, "type")));
                if (!typeOk || title != null && (str(f, "title") == null || !str(f, "title").contains(title)) || skip-- > 0) {
                    continue;
                }
                JsonObject bean = obj("id", str(f, "id"), "type", t, "title", str(f, "title"),
                        "targetId", str(f, "targetId"), "createdate", str(f, "createdate"));
                if (f.has("chat")) {
                    bean.add("chat", f.get("chat"));
                } else {
                    JsonObject n = target(c.store, t, str(f, "targetId"));
                    bean.add("newsInfo", n != null && t != 2 ? NewsCommands.info(c, n) : n);
                }
                page.add(bean);
            }
            return obj("favorites", page);
        });
    }

    /** A chat message's favourite type (FavoriteHelper.convertMsgTypeToFavoriteType). */
    static long type(long contenttype) {
        return contenttype == 14 ? 9 : contenttype == 4 ? 7 : contenttype == 2 ? 8 : contenttype == 9 ? 11
                : contenttype == 11 ? 10 : contenttype == 3 ? 4 : 3;
    }

    /** The news or activity a favourite points at (null when gone). */
    static JsonObject target(Store store, long type, String id) {
        return store.find(type == 2 ? "activities" : "news", "id", id);
    }
}

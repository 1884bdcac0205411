// Stands in for the app's backend: a user's collected emoticons on /app/favorites/service.do
// (FAVORITES_EMOJI_ADD, _LIST) and FAVORITES_BATCH_DELETE, which removes collected emoticons and favourites.
// Records in "emojis": {id "e{n}" (apart from the favourites' numeric ids), userid, emojiurl, width, height,
// type, createdate}.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import static backend.BackendServer.FAVORITE;
import static backend.BackendServer.obj;
import static backend.BackendServer.refuse;
import static backend.Store.num;
import static backend.Store.str;

class EmotionCommands {

    static void register(BackendServer s) {
        s.onUser(FAVORITE, "FAVORITES_EMOJI_ADD", c -> {
            String url = c.need("emojiUrl", "表情为空");
            int n = 0;
            for (JsonObject e : c.store.list("emojis")) {
                n = Math.max(n, Integer.parseInt(str(e, "id").substring(1)));
            }
            JsonObject e = obj("id", "e" + (n + 1), "userid", c.userId(), "emojiurl", url, "width", c.num("width", 0),
                    "height", c.num("height", 0), "type", 12, "createdate", AccountCommands.now());
            return obj("id", str(c.store.add("emojis", e), "id"));
        });

        s.onUser(FAVORITE, "FAVORITES_EMOJI_LIST", c -> obj("favorites", c.store.where("emojis", "userid", c.userId())));

        s.onUser(FAVORITE, "FAVORITES_BATCH_DELETE", c -> {
            Set<String> ids = new HashSet<>();
            if (c.req.has("ids") && c.req.get("ids").isJsonArray()) {
                for (JsonElement id : c.req.getAsJsonArray("ids")) {
                    ids.add(id.getAsString());
                }
            }
            if (ids.isEmpty()) {
                throw refuse("请选择要删除的收藏");
            }
            for (String name : new String[]{"emojis", "favorites"}) {
                for (JsonObject o : new ArrayList<>(c.store.list(name))) {
                    long owner = o.has("userid") ? num(o, "userid") : num(o, "userId");
                    if (owner == c.userId() && ids.contains(str(o, "id"))) {
                        c.store.array(name).remove(o);
                    }
                }
            }
            return null;
        });
    }
}

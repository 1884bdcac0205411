// Stands in for the app's backend: news search (ZiXunSearchActivity). APP012 gives the hot words,
// the six most searched ("hotWords": {name, count}); APP011 searches the titles and digests of the news
// NewsCommands serves and counts the keyword. Also the photo set of an article (APP180) and the
// video play statistics (APP110: each play kept in "videoPlays").
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.APP;
import static backend.BackendServer.NEWS;
import static backend.BackendServer.STATIS;
import static backend.BackendServer.NEWS_ACTIVITY;
import static backend.BackendServer.obj;
import static backend.Store.num;
import static backend.Store.str;

class NewsSearchCommands {

    static void register(BackendServer s) {
        s.seed("newssearch");
        atlas(s);
        videoStats(s);

        s.on(APP, "APP012", c -> {
            List<JsonObject> words = c.store.list("hotWords");
            words.sort((a, b) -> Long.compare(num(b, "count"), num(a, "count")));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject w : words.subList(0, Math.min(6, words.size()))) {
                out.add(obj("name", str(w, "name")));
            }
            return obj("keywordList", out);
        });

        // Newest first (NewsCommands.news: this server's news), 20 from index; a first page counts the keyword.
        s.onUser(NEWS_ACTIVITY, "APP011", c -> {
            String keyword = c.need("keyword", "搜索内容不能为空");
            if (c.num("index", 0) == 0) {
                JsonObject w = c.store.find("hotWords", "name", keyword);
                if (w == null) {
                    w = c.store.add("hotWords", obj("name", keyword, "count", 0));
                }
                w.addProperty("count", num(w, "count") + 1);
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject n : NewsCommands.news(c)) {
                if (contains(n, "title", keyword) || contains(n, "digest", keyword)) {
                    found.add(n);
                }
            }
            return obj("newsList", NewsCommands.info(c, NewsCommands.slice(found, (int) c.num("index", 0), NewsCommands.PAGE)));
        });
    }

    /** A photo set (图集) with its pictures and captions, for this reader: counts the read, as APP009 does. */
    static void atlas(BackendServer s) {
        s.onUser(NEWS, "APP180", c -> {
            JsonObject n = NewsCommands.article(c, c.str("newsId"));
            n.addProperty("pviews", num(n, "pviews") + 1);
            JsonObject info = NewsCommands.info(c, n);
            boolean isNew = !NewsCommands.contains(NewsCommands.list(n, "readers"), c.userId()); // the caller's first look
            if (isNew) {
                NewsCommands.list(n, "readers").add(c.userId());
            }
            String favoritesId = null;
            for (JsonObject f : c.store.where("favorites", "userId", c.userId())) {
                if (str(n, "id").equals(str(f, "targetId")) && num(f, "type") != 2) {
                    favoritesId = str(f, "id");
                }
            }
            return obj("newsInfo", info, "attachList", n.get("attachList"), "titleImage", n.get("titleImage"),
                    "isVote", info.get("isVote"), "favoritesId", favoritesId,
                    "count", CommentCommands.comments(c.store, "2", str(n, "id")).size(), "isNew", isNew);
        });
    }

    /** Play statistics: dataJson is the JSON list of plays {newsId, userId, playBeginTime, playEndTime, ...}. */
    static void videoStats(BackendServer s) {
        s.onUser(STATIS, "APP110", c -> {
            for (JsonElement e : JsonParser.parseString(c.need("dataJson", "统计数据为空")).getAsJsonArray()) {
                JsonObject play = e.getAsJsonObject();
                play.addProperty("type", c.num("type", 0));
                play.addProperty("createdate", AccountCommands.now());
                c.store.add("videoPlays", play);
            }
            return null;
        });
    }

    private static boolean contains(JsonObject o, String field, String keyword) {
        return str(o, field) != null && str(o, field).contains(keyword);
    }
}

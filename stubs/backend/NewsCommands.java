// Stands in for the app's backend: the news commands (the home tab, InfoDetailActivity): home banners, shortcuts
// and channels, the feed by channel, the video channel, multi-column channels, department/topic pages, an
// article with its opinion vote and likes (its comments are CommentCommands', targetType 2).
// State: /backend/news.json: "news" records in the shape of the app's NewInfo plus companyId, banner, sections
// (a topic's, type 4), sectionId, opinion {.., voters}, voters (likes) and readers; "newsMenus" (home shortcuts),
// "newsChannels" (home channels), "newsCategories" (menuId: a multi-column channel's tab; video: a video category).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static backend.BackendServer.APP;
import static backend.BackendServer.NEWS_ACTIVITY;
import static backend.BackendServer.USER;
import static backend.BackendServer.obj;
import static backend.BackendServer.refuse;
import static backend.Store.bool;
import static backend.Store.num;
import static backend.Store.str;

class NewsCommands {

    static final int PAGE = 20;

    static void register(BackendServer s) {
        s.seed("news");

        // Home banners: the news of this server marked as banners.
        s.onUser(APP, "APP007", c -> {
            List<JsonObject> banners = new ArrayList<>();
            for (JsonObject n : news(c)) {
                if (bool(n, "banner")) {
                    banners.add(obj("id", num(n, "id"), "objectType", num(n, "objectType"), "type", num(n, "type"),
                            "isAtlas", bool(n, "isAtlas"), "titleImage", n.get("titleImage")));
                }
            }
            return obj("newsList", banners);
        });

        // Home shortcuts and channels; the department channel (11) only where the server has department topics.
        s.onUser(APP, "APP146", c -> {
            List<JsonObject> filters = new ArrayList<>();
            for (JsonObject f : c.store.list("newsChannels")) {
                if (num(f, "id") != 11 || num(f, "type") == 0 || !departmentTopics(c).isEmpty()) {
                    filters.add(f);
                }
            }
            return obj("menuList", c.store.array("newsMenus"), "filterList", filters);
        });

        // Feed of a channel (type 0: -1 all, -2 hot, -3 activities, -6 videos) or a category (type != 0),
        // newest first; after lastDate when given, else from index.
        s.onUser(NEWS_ACTIVITY, "APP150", c -> {
            long id = c.num("categoryId", 0);
            boolean channel = c.num("categoryType", 0) == 0;
            List<JsonObject> found = channel && id == -3 ? activities(c) : new ArrayList<JsonObject>();
            for (JsonObject n : news(c)) {
                long type = num(n, "type");
                if (channel ? id == -1 || (id == -2 && num(n, "pviews") >= 100)
                        || (id == -6 && (type == 3 || type == 6)) : num(n, "categoryId") == id) {
                    found.add(n);
                }
            }
            String lastDate = c.str("lastDate");
            List<JsonObject> page = new ArrayList<>();
            for (JsonObject n : found) {
                if (lastDate == null || str(n, "updateTime").compareTo(lastDate) < 0) {
                    page.add(n);
                }
            }
            page = lastDate == null ? slice(page, (int) c.num("index", 0), PAGE) : slice(page, 0, PAGE);
            return obj("objectList", channel && id == -3 ? page : info(c, page), "currentDate", AccountCommands.now());
        });

        // Video channel: each video category with its newest three videos.
        s.onUser(NEWS_ACTIVITY, "APP153", c -> {
            List<JsonObject> categories = new ArrayList<>();
            for (JsonObject cat : c.store.list("newsCategories")) {
                List<JsonObject> videos = videos(c, num(cat, "id"));
                if (bool(cat, "video") && !videos.isEmpty()) {
                    categories.add(obj("id", num(cat, "id"), "name", str(cat, "name"),
                            "objectList", info(c, slice(videos, 0, 3)), "isMore", videos.size() > 3));
                }
            }
            return obj("categoryList", categories, "currentDate", AccountCommands.now());
        });

        // All videos of a video category, a page from index.
        s.onUser(NEWS_ACTIVITY, "APP154", c -> obj("newsList",
                info(c, slice(videos(c, c.num("categoryId", 0)), (int) c.num("index", 0), PAGE)), "currentDate", AccountCommands.now()));

        // The tabs of a multi-column channel (a home shortcut).
        s.onUser(NEWS_ACTIVITY, "APP155", c -> {
            List<JsonObject> tabs = new ArrayList<>();
            for (JsonObject cat : c.store.where("newsCategories", "menuId", c.num("menuId", 0))) {
                tabs.add(obj("id", num(cat, "id"), "type", num(cat, "type"), "name", str(cat, "name")));
            }
            return obj("categoryList", tabs);
        });

        // Department topics (channel 11).
        s.onUser(NEWS_ACTIVITY, "APP152", c -> obj("newsList", info(c, departmentTopics(c)), "currentDate", AccountCommands.now()));

        // A topic's sections: the topic news record (objectId) or the department's topic (orgId).
        s.onUser(NEWS_ACTIVITY, "APP181", c -> {
            JsonObject topic = topic(c);
            List<JsonObject> tabs = new ArrayList<>();
            for (JsonElement e : topic.getAsJsonArray("sections")) {
                tabs.add(obj("id", num(e.getAsJsonObject(), "id"), "title", str(e.getAsJsonObject(), "title")));
            }
            return obj("objList", tabs, "titleImage", topic.get("titleImage"), "currentDate", AccountCommands.now());
        });

        // The news of one topic section, a page from index.
        s.onUser(NEWS_ACTIVITY, "APP182", c -> {
            topic(c);
            return obj("objList", info(c, slice(section(c, c.num("categoryId", 0)), (int) c.num("index", 0), PAGE)),
                    "currentDate", AccountCommands.now());
        });

        // The old topic page: header image and every section with its news, by topic (APP070) or department (APP151).
        BackendServer.Command topicPage = c -> {
            JsonObject topic = topic(c);
            List<JsonObject> sections = new ArrayList<>();
            for (JsonElement e : topic.getAsJsonArray("sections")) {
                sections.add(obj("title", str(e.getAsJsonObject(), "title"), "newsList", info(c, section(c, num(e.getAsJsonObject(), "id")))));
            }
            JsonArray images = new JsonArray();
            for (JsonElement e : topic.getAsJsonArray("titleImage")) {
                images.add(obj("url", e.getAsString(), "name", str(topic, "title"), "descrip", str(topic, "digest")));
            }
            return obj("attachList", images, "attachCount", images.size(), "imageType", 1, "objList", sections,
                    "currentDate", AccountCommands.now());
        };
        s.onUser(NEWS_ACTIVITY, "APP070", topicPage);
        s.onUser(NEWS_ACTIVITY, "APP151", topicPage);

        // An article: counts a read; the reader's like, opinion vote and favourite.
        s.onUser(NEWS_ACTIVITY, "APP009", c -> {
            JsonObject n = article(c, c.str("objectId"));
            n.addProperty("pviews", num(n, "pviews") + 1);
            JsonArray readers = list(n, "readers");
            boolean isNew = !contains(readers, c.userId());
            if (isNew) {
                readers.add(c.userId());
            }
            List<String> images = new ArrayList<>(); // the pictures in the body, which the viewer shows after the attachments
            java.util.regex.Matcher img = java.util.regex.Pattern.compile("<img[^>]*src=\"([^\"]+)\"").matcher(String.valueOf(str(n, "content")));
            while (img.find()) {
                images.add(img.group(1));
            }
            JsonObject opinion = null;
            if (n.has("opinion")) {
                opinion = n.getAsJsonObject("opinion").deepCopy();
                opinion.remove("voters");
            }
            String favoritesId = null;
            for (JsonObject f : c.store.where("favorites", "userId", c.userId())) {
                if (str(n, "id").equals(str(f, "targetId"))) {
                    favoritesId = str(f, "id");
                }
            }
            return obj("newsInfo", info(c, n), "attachList", n.get("attachList"), "imagesUrl", images,
                    "titleImage", n.get("titleImage"), "opinion", opinion,
                    "isOpinion", opinion != null && contains(list(n.getAsJsonObject("opinion"), "voters"), c.userId()),
                    "isVote", contains(list(n, "voters"), c.userId()), "favoritesId", favoritesId, "isNew", isNew);
        });

        // Related news: the newest five others of the article's category.
        s.onUser(NEWS_ACTIVITY, "APP008", c -> {
            JsonObject n = article(c, c.str("objectId"));
            List<JsonObject> related = new ArrayList<>();
            for (JsonObject o : news(c)) {
                if (o != n && num(o, "type") != 4 && num(o, "categoryId") == num(n, "categoryId")) {
                    related.add(o);
                }
            }
            related = slice(related, 0, 5);
            return obj("count", related.size(), "newsList", info(c, related));
        });

        // Like an article, once per reader (objectId on the news path; newsId on /app/service.do, as a shared video sends it).
        BackendServer.Command like = c -> {
            JsonObject n = article(c, c.str(c.str("objectId") != null ? "objectId" : "newsId"));
            JsonArray voters = list(n, "voters");
            if (contains(voters, c.userId())) {
                throw refuse("您已经赞赏过了");
            }
            voters.add(c.userId());
            return obj("voteCount", voters.size());
        };
        s.onUser(NEWS_ACTIVITY, "APP010", like);
        s.onUser(APP, "APP010", like);

        // 随处学习 (LoveStudyActivity): the address of the learning page, signed in as the caller.
        s.onUser(USER, "AUTO_LOGIN_LEARN", c -> obj("url", c.abs("html5page/learn/index.html") + "?userId=" + c.userId()));

        // Opinion vote (1 red, 2 green), once per reader.
        s.onUser(APP, "APP069", c -> {
            JsonObject n = article(c, c.str("newsId"));
            JsonObject opinion = n.getAsJsonObject("opinion");
            if (opinion == null || !str(opinion, "id").equals(c.str("id"))) {
                throw refuse("该观点不存在");
            }
            JsonArray voters = list(opinion, "voters");
            if (contains(voters, c.userId())) {
                throw refuse("您已经投票了");
            }
            String field = c.num("opinion", 0) == 1 ? "rednum" : c.num("opinion", 0) == 2 ? "greennum" : null;
            if (field == null) {
                throw refuse("请选择观点");
            }
            voters.add(c.userId());
            opinion.addProperty(field, num(opinion, field) + 1);
            return null;
        });
    }

    // ---------------------------------------------------------------- helpers

    /** The news of the server asked (the common server's, or a company's), newest first. */
    static List<JsonObject> news(BackendServer.Call c) {
        List<JsonObject> all = c.store.where("news", "companyId", c.companyId);
        Collections.sort(all, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, "updateTime").compareTo(str(a, "updateTime"));
            }
        });
        return all;
    }

    /** The events of the server asked (EventCommands' "activities") as feed rows (objectType 2), newest first. */
    static List<JsonObject> activities(BackendServer.Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : c.store.where("activities", "companyId", c.companyId)) {
            rows.add(obj("id", num(a, "id"), "objectType", 2, "type", num(a, "typeid"), "title", str(a, "name"),
                    "address", str(a, "address"), "endTime", str(a, "endtime"), "createDate", str(a, "begintime"),
                    "updateTime", str(a, "begintime"), "titleImage", a.get("titleImages"),
                    "participant", c.store.where("activityJoins", "activityId", num(a, "id")).size()));
        }
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, "updateTime").compareTo(str(a, "updateTime"));
            }
        });
        return rows;
    }

    static JsonObject article(BackendServer.Call c, String id) {
        JsonObject n = c.store.byId("news", id == null ? 0 : Long.parseLong(id));
        if (n == null || num(n, "companyId") != c.companyId) {
            throw refuse("该资讯不存在或已删除");
        }
        return n;
    }

    static List<JsonObject> videos(BackendServer.Call c, long categoryId) {
        List<JsonObject> videos = new ArrayList<>();
        for (JsonObject n : news(c)) {
            if (num(n, "categoryId") == categoryId && (num(n, "type") == 3 || num(n, "type") == 6)) {
                videos.add(n);
            }
        }
        return videos;
    }

    static List<JsonObject> departmentTopics(BackendServer.Call c) {
        List<JsonObject> topics = new ArrayList<>();
        for (JsonObject n : news(c)) {
            if (num(n, "type") == 4 && str(n, "orgid") != null) {
                topics.add(n);
            }
        }
        return topics;
    }

    /** The topic asked by objectId, or the topic of department orgId. */
    static JsonObject topic(BackendServer.Call c) {
        for (JsonObject n : news(c)) {
            if (num(n, "type") == 4 && (str(n, "id").equals(c.str("objectId"))
                    || (c.str("objectId") == null && str(n, "orgid") != null && str(n, "orgid").equals(c.str("orgId"))))) {
                return n;
            }
        }
        throw refuse("该专题不存在");
    }

    static List<JsonObject> section(BackendServer.Call c, long sectionId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject n : news(c)) {
            if (num(n, "sectionId") == sectionId) {
                found.add(n);
            }
        }
        return found;
    }

    static <T> List<T> slice(List<T> list, int from, int count) {
        return from >= list.size() ? new ArrayList<T>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + count)));
    }

    static JsonArray list(JsonObject o, String field) {
        if (!o.has(field)) {
            o.add(field, new JsonArray());
        }
        return o.getAsJsonArray(field);
    }

    static boolean contains(JsonArray a, long id) {
        for (JsonElement e : a) {
            if (e.getAsLong() == id) {
                return true;
            }
        }
        return false;
    }

    static List<JsonObject> info(BackendServer.Call c, List<JsonObject> news) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : news) {
            out.add(info(c, n));
        }
        return out;
    }

    /** A news record as the app's NewInfo, for this reader. */
    static JsonObject info(BackendServer.Call c, JsonObject n) {
        JsonObject o = n.deepCopy();
        for (String k : new String[]{"companyId", "banner", "sections", "sectionId", "opinion", "voters", "readers", "attachList"}) {
            o.remove(k);
        }
        JsonObject cat = c.store.byId("newsCategories", num(n, "categoryId"));
        int comments = 0; // comments and replies (CommentCommands' records)
        for (JsonObject r : c.store.where("comments", "targetId", str(n, "id"))) {
            comments += "2".equals(str(r, "targetType")) ? 1 : 0;
        }
        int votes = list(n, "voters").size();
        if (num(n, "type") == 5) {
            o.addProperty("content", c.abs(str(n, "content")));
        }
        o.addProperty("categoryName", cat == null ? null : str(cat, "name"));
        o.addProperty("createDate", str(n, "createdate"));
        o.addProperty("commentCount", comments);
        o.addProperty("commentNum", comments);
        o.addProperty("voteCount", votes);
        o.addProperty("votecount", String.valueOf(votes));
        o.addProperty("iscomment", String.valueOf(bool(n, "isComment")));
        o.addProperty("isView", contains(list(n, "readers"), c.userId()));
        o.addProperty("isVote", contains(list(n, "voters"), c.userId()));
        return o;
    }
}

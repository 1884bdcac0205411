// Stands in for the app's backend: the e-magazines on /app/magazine/service.do (the magazine
// shelf, an issue, an article). Records: "magazineColumns" {id, companyId, name, digest, department, isShow, organizer} (a title
// that comes out in issues), "magazines" {id, columnId, periods, year, coverimage, digest, isnew} (one issue),
// "magazineArticles" {id, magazineId, section, title, author, digest, titleimage, imagesUrl, viewcount, votes
// (user ids)}. An article's comments are the "comments" of targetType 4 (CommentCommands).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.MAGAZINE;
import static backend.BackendServer.obj;
import static backend.BackendServer.refuse;
import static backend.Store.num;
import static backend.Store.str;

class MagazineCommands {

    static void register(BackendServer s) {
        s.seed("magazine");

        // the shelf: the newest issue of each title of this server's company.
        s.on(MAGAZINE, "GET_MAGAZINE_LIST", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject column : c.store.where("magazineColumns", "companyId", c.companyId)) {
                JsonObject latest = null;
                for (JsonObject m : c.store.where("magazines", "columnId", str(column, "id"))) {
                    if (latest == null || num(m, "periods") > num(latest, "periods")) {
                        latest = m;
                    }
                }
                if (latest != null) {
                    list.add(magazine(c.store, latest));
                }
            }
            return obj("magazineList", list);
        });

        // 往期: all issues of a title, newest first, grouped by year as [{year: [issues]}].
        s.on(MAGAZINE, "GET_HISTORY_MAGAZINE", c -> {
            List<JsonObject> issues = c.store.where("magazines", "columnId", c.need("columnId", "栏目为空"));
            issues.sort((a, b) -> Long.compare(num(b, "periods"), num(a, "periods")));
            Map<String, List<JsonObject>> years = new LinkedHashMap<>();
            for (JsonObject m : issues) {
                years.computeIfAbsent(str(m, "year"), k -> new ArrayList<>())
                        .add(obj("id", m.get("id"), "periods", m.get("periods"), "coverimage", str(m, "coverimage")));
            }
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, List<JsonObject>> e : years.entrySet()) {
                out.add(obj(e.getKey(), e.getValue()));
            }
            return obj("magazineList", out);
        });

        // one issue: its figures, article titles and (when the title shows it) the publisher.
        s.on(MAGAZINE, "GET_MAGAZINE_DETAIL", c -> {
            JsonObject m = issue(c);
            JsonObject column = c.store.byId("magazineColumns", num(m, "columnId"));
            List<JsonObject> titles = new ArrayList<>();
            for (JsonObject a : articles(c.store, m)) {
                titles.add(obj("id", str(a, "id"), "title", str(a, "title")));
            }
            return obj("magazine", magazine(c.store, m), "articleList", titles,
                    "isShow", Store.bool(column, "isShow"), "organizer", column.get("organizer"));
        });

        // The table of contents: [{section: [articles]}] in the issue's order.
        s.on(MAGAZINE, "GET_MAGAZINE_CATALOG", c -> {
            Map<String, List<JsonObject>> sections = new LinkedHashMap<>();
            for (JsonObject a : articles(c.store, issue(c))) {
                sections.computeIfAbsent(str(a, "section"), k -> new ArrayList<>()).add(obj("id", a.get("id"),
                        "title", str(a, "title"), "digest", str(a, "digest"), "titleimage", str(a, "titleimage"),
                        "viewcount", num(a, "viewcount"), "votecount", votes(a).size(),
                        "commentcount", comments(c.store, a)));
            }
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, List<JsonObject>> e : sections.entrySet()) {
                out.add(obj(e.getKey(), e.getValue()));
            }
            return obj("catalogList", out);
        });

        // an article: each read counts; isVote is whether this user has liked it.
        s.onUser(MAGAZINE, "ARTICLE_DETAIL", c -> {
            JsonObject a = article(c);
            a.addProperty("viewcount", num(a, "viewcount") + 1);
            return obj("article", obj("title", str(a, "title"), "author", str(a, "author"),
                    "votecount", votes(a).size(), "commentcount", comments(c.store, a),
                    "isVote", votes(a).contains(BackendServer.json(c.userId()))),
                    "imagesUrl", a.has("imagesUrl") ? a.get("imagesUrl") : new JsonArray());
        });

        // A like, once per user.
        s.onUser(MAGAZINE, "ARTICLE_VOTE", c -> {
            JsonArray votes = votes(article(c));
            if (votes.contains(BackendServer.json(c.userId()))) {
                throw refuse("已完成过对此文章的赞赏");
            }
            votes.add(c.userId());
            return obj("voteCount", votes.size());
        });
    }

    /** An issue as the app's MagazineListResponse.Magazine: its title's name and department, its articles' figures. */
    static JsonObject magazine(Store store, JsonObject m) {
        JsonObject column = store.byId("magazineColumns", num(m, "columnId"));
        long views = 0, votes = 0, comments = 0;
        for (JsonObject a : articles(store, m)) {
            views += num(a, "viewcount");
            votes += votes(a).size();
            comments += comments(store, a);
        }
        return obj("id", str(m, "id"), "columnid", str(column, "id"), "name", str(column, "name"),
                "digest", str(m, "digest"), "department", str(column, "department"), "periods", num(m, "periods"),
                "coverimage", str(m, "coverimage"), "viewcount", views, "votecount", votes, "commentcount", comments,
                "isnew", num(m, "isnew"));
    }

    private static JsonObject issue(BackendServer.Call c) {
        JsonObject m = c.store.byId("magazines", c.num("magazineId", 0));
        if (m == null) {
            throw refuse("该期杂志不存在");
        }
        return m;
    }

    private static JsonObject article(BackendServer.Call c) {
        JsonObject a = c.store.byId("magazineArticles", c.num("articleId", 0));
        if (a == null) {
            throw refuse("该文章不存在");
        }
        return a;
    }

    private static List<JsonObject> articles(Store store, JsonObject m) {
        return store.where("magazineArticles", "magazineId", str(m, "id"));
    }

    private static JsonArray votes(JsonObject a) {
        if (!a.has("votes")) {
            a.add("votes", new JsonArray());
        }
        return a.getAsJsonArray("votes");
    }

    private static int comments(Store store, JsonObject a) {
        return CommentCommands.comments(store, "4", str(a, "id")).size();
    }
}

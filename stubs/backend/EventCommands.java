// Stands in for the app's backend: events (ActivityDetailInfoActivity and the pages it opens). Records: "activities"
// (ActivityInfo's fields plus companyId, titleImages, lotteryUrl (path of an H5 lottery page), fieldList, randomcount and topicList, whose
// options carry "right" and topics "score" and "anserParse" for exams), "activityJoins" {activityId, userId,
// joindate, userInfoList, answerList}, "activityLikes", "activityPhotos" and "examAttempts" {activityId,
// userId, topicIds, answerList, examDate, score}; "examDraws" holds the topics a random exam handed out.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static backend.BackendServer.APP;
import static backend.BackendServer.NEWS_ACTIVITY;
import static backend.BackendServer.obj;
import static backend.BackendServer.refuse;
import static backend.Store.num;
import static backend.Store.str;

class EventCommands {

    static void register(BackendServer s) {
        s.seed("events");

        // event detail with the caller's state: isJoin, isCan / reason, isVote, joincount (own exam attempts).
        s.onUser(NEWS_ACTIVITY, "APP216", c -> {
            JsonObject a = activity(c);
            JsonObject join = join(c, a);
            JsonObject info = info(c.store, a);
            JsonArray topics = new JsonArray();
            for (JsonObject t : topics(a)) {
                topics.add(topic(t));
            }
            String reason = reason(c, a);
            JsonObject like = null;
            for (JsonObject l : c.store.where("activityLikes", "activityId", num(a, "id"))) {
                like = num(l, "userId") == c.userId() ? l : like;
            }
            JsonObject fav = null; // FavoriteCommands' record of this event (type 2) for the caller
            for (JsonObject f : c.store.where("favorites", "userId", c.userId())) {
                fav = num(f, "type") == 2 && str(a, "id").equals(str(f, "targetId")) ? f : fav;
            }
            JsonObject reply = obj("activityInfo", info, "isJoin", join != null, "isCan", reason == null, "reason", reason,
                    "btnName", num(a, "typeid") == 4 && join != null && votesLeft(a, join) ? "再次参与" : null, "topicList", topics, "fieldList", a.has("fieldList") ? a.get("fieldList") : new JsonArray(),
                    "titleImage", a.has("titleImages") ? a.get("titleImages") : new JsonArray(), "currentDate", AccountCommands.now(),
                    "joincount", attempts(c, a).size(), "lotteryUrl", c.abs(str(a, "lotteryUrl")),
                    "favoritesId", fav == null ? null : str(fav, "id"), "isVote", like != null);
            if (num(a, "typeid") == 7) { // the meal's orders (order.json "mealOrders", made on the H5 pages)
                JsonArray users = new JsonArray();
                boolean mine = false;
                boolean any = false;
                for (JsonObject o : c.store.where("mealOrders", "activityId", num(a, "id"))) {
                    any |= num(o, "userId") == c.userId();
                    if (!Store.bool(o, "cancel")) {
                        JsonObject u = c.store.byId("users", num(o, "userId"));
                        users.add(obj("userid", num(u, "id"), "name", str(u, "name"), "txpic", str(u, "txpic")));
                        mine |= num(o, "userId") == c.userId();
                    }
                }
                reply.addProperty("count", users.size());
                reply.add("userInfos", users);
                reply.addProperty("hasOrder", mine);
                reply.addProperty("orderlist", any);
            }
            return reply;
        });

        // like, once per user.
        s.onUser(APP, "APP017", c -> {
            JsonObject a = activity(c);
            for (JsonObject l : c.store.where("activityLikes", "activityId", num(a, "id"))) {
                if (num(l, "userId") == c.userId()) {
                    throw refuse("您已经点过赞了");
                }
            }
            c.store.add("activityLikes", obj("activityId", num(a, "id"), "userId", c.userId()));
            a.addProperty("votecount", num(a, "votecount") + 1);
            return null;
        });

        // take part: what is sent depends on the event's type.
        s.onUser(APP, "APP018", c -> {
            JsonObject a = activity(c);
            int type = (int) num(a, "typeid");
            JsonObject join = join(c, a);
            String reason = reason(c, a);
            if (reason != null && !(type == 3 && join != null && !closed(a))) {
                throw refuse(reason);
            }
            JsonObject record = obj("activityId", num(a, "id"), "userId", c.userId(), "joindate", AccountCommands.now());
            if (type == 2) {
                record.add("userInfoList", signUp(c, a));
            } else if (type == 3) {
                photo(c, a);
            } else if (type == 4 || type == 5) {
                record.add("answerList", answers(c, a, type));
            } else if (type == 6) {
                exam(c, a);
            }
            if (join != null && type == 4) { // a vote taken again: the picks count once more
                join.getAsJsonArray("answerList").addAll(record.getAsJsonArray("answerList"));
                join.addProperty("votes", (join.has("votes") ? num(join, "votes") : 1) + 1);
            } else if (join == null) {
                c.store.add("activityJoins", record);
                a.addProperty("participant", c.store.where("activityJoins", "activityId", num(a, "id")).size());
            }
            return null;
        });

        // quit (plain, sign-up and photo events): the entry and its photos go.
        s.onUser(APP, "APP019", c -> {
            JsonObject a = activity(c);
            JsonObject join = join(c, a);
            if (join == null) {
                throw refuse("您还没有参加该活动");
            }
            if (closed(a)) {
                throw refuse(num(a, "status") == 2 ? "活动已取消" : "活动已结束");
            }
            c.store.array("activityJoins").remove(join);
            for (JsonObject p : c.store.where("activityPhotos", "activityId", num(a, "id"))) {
                if (num(p, "userId") == c.userId()) {
                    c.store.array("activityPhotos").remove(p);
                }
            }
            a.addProperty("participant", c.store.where("activityJoins", "activityId", num(a, "id")).size());
            return null;
        });

        // participants, 20 a page from the offset index.
        s.onUser(APP, "APP042", c -> {
            JsonObject a = activity(c);
            List<JsonObject> joins = c.store.where("activityJoins", "activityId", num(a, "id"));
            int index = (int) c.num("index", 0);
            int size = (int) c.num("pagesize", 20);
            List<JsonObject> page = new ArrayList<>();
            for (int i = index; i < joins.size() && page.size() < size; i++) {
                JsonObject u = c.store.byId("users", num(joins.get(i), "userId"));
                page.add(obj("id", str(u, "id"), "userid", str(u, "id"), "name", str(u, "name") == null ? str(u, "nick") : str(u, "name"),
                        "mobile", str(u, "mobile"), "txpic", str(u, "txpic")));
            }
            return obj("count", joins.size(), "objList", page);
        });

        // the caller's entrants (a JSON string), and changing them.
        s.onUser(APP, "APP043", c -> {
            JsonObject join = join(c, activity(c));
            if (join == null) {
                throw refuse("您还没有报名");
            }
            return obj("userinfolist", join.get("userInfoList").toString());
        });
        s.onUser(APP, "APP044", c -> {
            JsonObject a = activity(c);
            JsonObject join = join(c, a);
            if (join == null) {
                throw refuse("您还没有报名");
            }
            if (closed(a)) {
                throw refuse("活动已结束");
            }
            join.add("userInfoList", signUp(c, a));
            return null;
        });

        // vote results: voters, options by votes (10 a page), the caller's own picks on the first page.
        s.onUser(APP, "APP030", c -> {
            JsonObject a = activity(c);
            JsonObject topic = topics(a).get(0);
            Map<String, Integer> votes = new LinkedHashMap<>();
            Set<String> mine = new HashSet<>();
            List<JsonObject> joins = c.store.where("activityJoins", "activityId", num(a, "id"));
            for (JsonObject j : joins) {
                for (JsonElement e : j.getAsJsonArray("answerList")) {
                    String id = str(e.getAsJsonObject(), "optionId");
                    votes.put(id, votes.getOrDefault(id, 0) + 1);
                    if (num(j, "userId") == c.userId()) {
                        mine.add(id);
                    }
                }
            }
            List<JsonObject> options = new ArrayList<>();
            List<JsonObject> my = new ArrayList<>();
            for (JsonElement e : topic.getAsJsonArray("optionList")) {
                JsonObject o = e.getAsJsonObject();
                JsonObject out = obj("id", num(o, "id"), "content", str(o, "content"), "url", str(o, "url"),
                        "selectcount", votes.getOrDefault(str(o, "id"), 0), "isselect", mine.contains(str(o, "id")));
                options.add(out);
                if (mine.contains(str(o, "id"))) {
                    my.add(out);
                }
            }
            Collections.sort(options, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject x, JsonObject y) {
                    return Long.compare(num(y, "selectcount"), num(x, "selectcount"));
                }
            });
            int index = (int) c.num("index", 0);
            List<JsonObject> page = options.subList(Math.min(index, options.size()), Math.min(index + 10, options.size()));
            return obj("voteCount", joins.size(), "optionList", page, "myOption", index == 0 ? my : new ArrayList<>());
        });

        // questionnaire statistics: option shares and the first text answers; APP053 pages the text answers.
        s.onUser(APP, "APP048", c -> {
            JsonObject a = activity(c);
            List<JsonObject> joins = c.store.where("activityJoins", "activityId", num(a, "id"));
            JsonArray out = new JsonArray();
            int i = 0;
            for (JsonObject t : topics(a)) {
                JsonObject o = topic(t);
                o.addProperty("index", ++i);
                o.addProperty("total", joins.size());
                for (JsonElement e : o.getAsJsonArray("optionList")) {
                    JsonObject opt = e.getAsJsonObject();
                    int n = 0;
                    for (JsonObject j : joins) {
                        for (JsonElement an : j.getAsJsonArray("answerList")) {
                            n += str(opt, "id").equals(str(an.getAsJsonObject(), "optionId")) ? 1 : 0;
                        }
                    }
                    opt.addProperty("selectCount", n);
                    opt.addProperty("per", String.valueOf(joins.isEmpty() ? 0 : Math.round(n * 100.0 / joins.size())));
                }
                o.add("answerList", textAnswers(c.store, joins, num(t, "id"), 0, 3));
                out.add(o);
            }
            return obj("activityInfo", obj("name", str(a, "name")), "topicList", out, "currentDate", AccountCommands.now());
        });
        s.onUser(APP, "APP053", c -> {
            JsonObject a = activity(c);
            return obj("answerList", textAnswers(c.store, c.store.where("activityJoins", "activityId", num(a, "id")),
                    c.num("topicId", 0), (int) c.num("index", 0), (int) c.num("pagesize", 3)), "currentDate", AccountCommands.now());
        });

        // participation by department of the event's company (APP047 questionnaire, APP055 exam).
        BackendServer.Command rate = c -> {
            JsonObject a = activity(c);
            JsonObject company = c.store.byId("companies", num(a, "companyId"));
            List<JsonObject> stats = new ArrayList<>();
            for (JsonObject d : c.store.where("departments", "companyId", num(a, "companyId"))) {
                int total = 0;
                int joined = 0;
                for (JsonElement e : company.getAsJsonArray("members")) {
                    if (num(e.getAsJsonObject(), "departmentId") == num(d, "id")) {
                        total++;
                        JsonObject u = c.store.find("users", "mobile", str(e.getAsJsonObject(), "mobile"));
                        joined += u != null && join(c.store, a, num(u, "id")) != null ? 1 : 0;
                    }
                }
                if (total > 0) {
                    stats.add(obj("department", AccountCommands.department(c.store, num(d, "id")), "joinNum", joined,
                            "totalNum", total, "joinPecent", joined / (double) total));
                }
            }
            return obj("statistics", stats);
        };
        s.onUser(APP, "APP047", rate);
        s.onUser(APP, "APP055", rate);

        // exam: its questions (no answers), or a random draw of randomcount of them.
        s.onUser(NEWS_ACTIVITY, "APP016", c -> {
            JsonObject a = activity(c);
            JsonArray topics = new JsonArray();
            for (JsonObject t : topics(a)) {
                topics.add(topic(t));
            }
            return obj("activityInfo", obj("name", str(a, "name")), "topicList", topics);
        });
        s.onUser(APP, "APP101", c -> {
            JsonObject a = activity(c);
            List<JsonObject> pool = topics(a);
            Collections.shuffle(pool);
            pool = pool.subList(0, (int) Math.min(pool.size(), num(a, "randomcount") > 0 ? num(a, "randomcount") : pool.size()));
            JsonArray topics = new JsonArray();
            List<Long> ids = new ArrayList<>();
            for (JsonObject t : pool) {
                topics.add(topic(t));
                ids.add(num(t, "id"));
            }
            JsonObject draw = null;
            for (JsonObject d : c.store.where("examDraws", "activityId", num(a, "id"))) {
                draw = num(d, "userId") == c.userId() ? d : draw;
            }
            if (draw == null) {
                draw = c.store.add("examDraws", obj("activityId", num(a, "id"), "userId", c.userId()));
            }
            draw.add("topicIds", BackendServer.json(ids));
            return obj("activityId", str(a, "id"), "topicList", topics);
        });

        // the caller's last attempt: score and each question right or wrong (answers once the exam is over).
        s.onUser(APP, "APP045", c -> {
            JsonObject a = activity(c);
            List<JsonObject> tries = attempts(c, a);
            if (tries.isEmpty()) {
                throw refuse("您还没有参加考试");
            }
            boolean end = examOver(c, a);
            JsonObject last = tries.get(tries.size() - 1);
            return obj("activityInfo", obj("name", str(a, "name")), "score", num(last, "score"), "isEnd", end ? 1 : 0,
                    "topiclist", graded(a, last, null, end));
        });
        s.onUser(NEWS_ACTIVITY, "GET_ANWSER_PARSE", c -> {
            JsonObject a = c.store.byId("activities", c.num("objectId", 0));
            if (a == null) {
                throw refuse("活动不存在");
            }
            List<JsonObject> tries = attempts(c, a);
            if (tries.isEmpty() || !examOver(c, a)) {
                throw refuse("考试结束后才能查看答案解析");
            }
            Set<String> only = null;
            if (c.req.has("questionId")) {
                only = new HashSet<>();
                for (JsonElement e : c.req.getAsJsonArray("questionId")) {
                    only.add(e.getAsString());
                }
            }
            return obj("activityInfo", obj("name", str(a, "name")), "topiclist", graded(a, tries.get(tries.size() - 1), only, true));
        });

        // ranking by best score, then shorter time: the caller's place (code 1 when not taken) and the top topNum.
        s.onUser(APP, "APP058", c -> {
            List<JsonObject> ranks = ranking(c.store, activity(c));
            for (JsonObject r : ranks) {
                if (num(r, "userid") == c.userId()) {
                    return obj("userRankInfo", r);
                }
            }
            throw new BackendServer.Refused(1, "您还没有参加考试");
        });
        s.onUser(APP, "APP059", c -> {
            List<JsonObject> ranks = ranking(c.store, activity(c));
            return obj("userRankInfos", ranks.subList(0, (int) Math.min(ranks.size(), c.num("topNum", 10))));
        });

        // departments' exam takers and average best score.
        s.onUser(APP, "APP046", c -> {
            JsonObject a = activity(c);
            Map<String, List<Long>> byDept = new LinkedHashMap<>();
            for (JsonObject r : ranking(c.store, a)) {
                String dept = AccountCommands.department(c.store, num(c.store.byId("users", num(r, "userid")), "departmentId"));
                byDept.computeIfAbsent(dept == null ? "其他" : dept, k -> new ArrayList<>()).add(num(r, "score"));
            }
            List<JsonObject> stats = new ArrayList<>();
            for (Map.Entry<String, List<Long>> e : byDept.entrySet()) {
                long sum = 0;
                for (long v : e.getValue()) {
                    sum += v;
                }
                stats.add(obj("department", e.getKey(), "joinNum", e.getValue().size(),
                        "avgScore", String.format("%.1f", sum / (double) e.getValue().size())));
            }
            return obj("statistics", stats);
        });
    }

    // ---------------------------------------------------------------- rules

    static JsonObject activity(BackendServer.Call c) {
        JsonObject a = c.store.byId("activities", c.num("activityId", 0));
        if (a == null) {
            throw refuse("活动不存在");
        }
        return a;
    }

    static JsonObject join(BackendServer.Call c, JsonObject a) {
        return join(c.store, a, c.userId());
    }

    static JsonObject join(Store store, JsonObject a, long userId) {
        for (JsonObject j : store.where("activityJoins", "activityId", num(a, "id"))) {
            if (num(j, "userId") == userId) {
                return j;
            }
        }
        return null;
    }

    static boolean closed(JsonObject a) {
        return num(a, "status") == 2 || AccountCommands.now().compareTo(str(a, "endtime")) > 0;
    }

    /** Why the caller cannot take part now, or null when they can. */
    static String reason(BackendServer.Call c, JsonObject a) {
        String now = AccountCommands.now();
        if (num(a, "status") == 2) {
            return "活动已取消";
        } else if (now.compareTo(str(a, "endtime")) > 0) {
            return "活动已结束";
        } else if (str(a, "applybegin") != null && now.compareTo(str(a, "applybegin")) < 0) {
            return "报名尚未开始";
        } else if (str(a, "applyend") != null && now.compareTo(str(a, "applyend")) > 0) {
            return "报名已截止";
        } else if (num(a, "typeid") == 6) {
            return examOver(c, a) ? "考试次数已用完" : null;
        }
        JsonObject join = join(c, a);
        return join != null && !(num(a, "typeid") == 4 && votesLeft(a, join)) ? "您已参加该活动" : null;
    }

    /** A vote may be taken votetimes times (default once): whether this entry has votes left. */
    static boolean votesLeft(JsonObject a, JsonObject join) {
        return (join.has("votes") ? num(join, "votes") : 1) < Math.max(1, num(a, "votetimes"));
    }

    /** An exam is over for the caller when it has ended or their attempts (selectcount, at least 1) are used. */
    static boolean examOver(BackendServer.Call c, JsonObject a) {
        return closed(a) || attempts(c, a).size() >= Math.max(1, num(a, "selectcount"));
    }

    static List<JsonObject> attempts(BackendServer.Call c, JsonObject a) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : c.store.where("examAttempts", "activityId", num(a, "id"))) {
            if (num(t, "userId") == c.userId()) {
                found.add(t);
            }
        }
        return found;
    }

    static List<JsonObject> topics(JsonObject a) {
        List<JsonObject> found = new ArrayList<>();
        if (a.has("topicList")) {
            for (JsonElement e : a.getAsJsonArray("topicList")) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    /** A topic as the app's Topic: id, title, type, options (id, content, url), the answers left out. */
    static JsonObject topic(JsonObject t) {
        JsonArray options = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("optionList")) {
            JsonObject o = e.getAsJsonObject();
            options.add(obj("id", num(o, "id"), "content", str(o, "content"), "url", str(o, "url")));
        }
        return obj("id", num(t, "id"), "title", str(t, "title"), "type", num(t, "type"), "optionList", options);
    }

    static JsonObject info(Store store, JsonObject a) {
        JsonObject info = a.deepCopy();
        for (String k : new String[]{"topicList", "fieldList", "titleImages", "lotteryUrl", "companyId", "randomcount"}) {
            info.remove(k);
        }
        JsonArray images = a.has("titleImages") ? a.getAsJsonArray("titleImages") : new JsonArray();
        info.addProperty("titleimage", images.size() > 0 ? images.get(0).getAsString() : null);
        JsonObject host = store.byId("users", num(a, "userid"));
        info.addProperty("userpic", str(host, "txpic"));
        info.addProperty("participant", store.where("activityJoins", "activityId", num(a, "id")).size());
        return info;
    }

    /** entrants: at least one, at most maxother + 1, required fields filled. */
    static JsonArray signUp(BackendServer.Call c, JsonObject a) {
        JsonArray list = c.req.has("userInfoList") ? c.req.getAsJsonArray("userInfoList") : new JsonArray();
        if (list.size() == 0) {
            throw refuse("请添加报名成员");
        }
        if (list.size() > num(a, "maxother") + 1) {
            throw refuse("参加人数不能超过" + (num(a, "maxother") + 1) + "个人");
        }
        for (JsonElement p : list) {
            for (JsonElement f : a.getAsJsonArray("fieldList")) {
                String name = str(f.getAsJsonObject(), "name");
                String v = str(p.getAsJsonObject(), name);
                if (Store.bool(f.getAsJsonObject(), "isrequired") && (v == null || v.trim().isEmpty())) {
                    throw refuse("请输入" + name);
                }
            }
        }
        return list;
    }

    /** one photo (already in the bucket) with its caption, up to imagecount a user. */
    static void photo(BackendServer.Call c, JsonObject a) {
        String pic = c.need("picName", "请选择图片");
        if (c.store.file(str(c.store.byId("companies", num(a, "companyId")), "bucketname") + "/" + pic) == null) {
            throw refuse("图片上传失败，请重试"); // the photo must be in the company's bucket under picName
        }
        int mine = 0;
        for (JsonObject p : c.store.where("activityPhotos", "activityId", num(a, "id"))) {
            mine += num(p, "userId") == c.userId() ? 1 : 0;
        }
        if (num(a, "imagecount") > 0 && mine >= num(a, "imagecount")) {
            throw refuse("最多只能上传" + num(a, "imagecount") + "张图片");
        }
        c.store.add("activityPhotos", obj("activityId", num(a, "id"), "userId", c.userId(), "picName", pic,
                "picDesc", c.str("picDesc"), "title", c.str("title"), "createdate", AccountCommands.now()));
    }

    /** answers: a vote picks 1..selectcount options of its topic; a questionnaire answers every topic. */
    static JsonArray answers(BackendServer.Call c, JsonObject a, int type) {
        JsonArray list = c.req.has("answerList") ? c.req.getAsJsonArray("answerList") : new JsonArray();
        Set<String> answered = new HashSet<>();
        for (JsonElement e : list) {
            JsonObject an = e.getAsJsonObject();
            JsonObject t = null;
            for (JsonObject x : topics(a)) {
                t = str(x, "id").equals(str(an, "topicId")) ? x : t;
            }
            if (t == null || (str(an, "optionId") == null ? str(an, "content") == null : option(t, str(an, "optionId")) == null)) {
                throw refuse("选项不存在");
            }
            answered.add(str(t, "id"));
        }
        if (type == 4 && (list.size() == 0 || list.size() > Math.max(1, num(a, "selectcount")))) {
            throw refuse(list.size() == 0 ? "还没有选择" : "最多能选择" + num(a, "selectcount") + "项");
        }
        if (type == 5 && answered.size() < topics(a).size()) {
            throw refuse("还有题目没有回答");
        }
        return list;
    }

    static JsonObject option(JsonObject t, String id) {
        for (JsonElement e : t.getAsJsonArray("optionList")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** an attempt over the caller's draw (random exam) or all questions, graded. */
    static void exam(BackendServer.Call c, JsonObject a) {
        List<Long> ids = new ArrayList<>();
        for (JsonObject d : c.store.where("examDraws", "activityId", num(a, "id"))) {
            if (num(d, "userId") == c.userId()) {
                for (JsonElement e : d.getAsJsonArray("topicIds")) {
                    ids.add(e.getAsLong());
                }
            }
        }
        if (ids.isEmpty()) {
            for (JsonObject t : topics(a)) {
                ids.add(num(t, "id"));
            }
        }
        JsonObject attempt = obj("activityId", num(a, "id"), "userId", c.userId(), "topicIds", BackendServer.json(ids),
                "answerList", c.req.has("answerList") ? c.req.get("answerList") : new JsonArray(),
                "examDate", c.num("examDate", 0), "createdate", AccountCommands.now());
        long score = 0;
        for (JsonElement e : graded(a, attempt, null, true)) {
            score += num(e.getAsJsonObject(), "score");
        }
        attempt.addProperty("score", score);
        c.store.add("examAttempts", attempt);
    }

    /** Response045.Topic of each question of an attempt (only the ids in only, when given). */
    static JsonArray graded(JsonObject a, JsonObject attempt, Set<String> only, boolean withAnswers) {
        JsonArray out = new JsonArray();
        for (JsonElement id : attempt.getAsJsonArray("topicIds")) {
            JsonObject t = null;
            for (JsonObject x : topics(a)) {
                t = num(x, "id") == id.getAsLong() ? x : t;
            }
            if (t == null || (only != null && !only.contains(id.getAsString()))) {
                continue;
            }
            Set<String> right = new TreeSet<>();
            JsonArray options = new JsonArray();
            for (JsonElement e : t.getAsJsonArray("optionList")) {
                JsonObject o = e.getAsJsonObject();
                options.add(obj("id", str(o, "id"), "content", str(o, "content")));
                if (Store.bool(o, "right")) {
                    right.add(str(o, "id"));
                }
            }
            Set<String> chosen = new TreeSet<>();
            for (JsonElement e : attempt.getAsJsonArray("answerList")) {
                if (id.getAsString().equals(str(e.getAsJsonObject(), "topicId"))) {
                    chosen.add(str(e.getAsJsonObject(), "optionId"));
                }
            }
            out.add(obj("id", num(t, "id"), "title", str(t, "title"), "type", num(t, "type"), "topicScore", num(t, "score"),
                    "score", right.equals(chosen) ? num(t, "score") : 0, "answer", withAnswers ? String.join(",", right) : null,
                    "useranswer", String.join(",", chosen), "anserParse", withAnswers ? str(t, "anserParse") : null, "options", options));
        }
        return out;
    }

    /** UserRankInfo of every taker: best score, ties to the shorter time. */
    static List<JsonObject> ranking(Store store, JsonObject a) {
        Map<Long, JsonObject> best = new LinkedHashMap<>();
        for (JsonObject t : store.where("examAttempts", "activityId", num(a, "id"))) {
            JsonObject b = best.get(num(t, "userId"));
            if (b == null || num(t, "score") > num(b, "score") || (num(t, "score") == num(b, "score") && num(t, "examDate") < num(b, "examDate"))) {
                best.put(num(t, "userId"), t);
            }
        }
        List<JsonObject> list = new ArrayList<>(best.values());
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                int s = Long.compare(num(y, "score"), num(x, "score"));
                return s != 0 ? s : Long.compare(num(x, "examDate"), num(y, "examDate"));
            }
        });
        List<JsonObject> ranks = new ArrayList<>();
        for (JsonObject t : list) {
            JsonObject u = store.byId("users", num(t, "userId"));
            ranks.add(obj("rank", ranks.size() + 1, "score", str(t, "score"), "name", str(u, "name"),
                    "userid", str(u, "id"), "txpic", str(u, "txpic")));
        }
        return ranks;
    }

    /** Text answers (topicType 3) to one topic, pagesize from the offset index. */
    static JsonArray textAnswers(Store store, List<JsonObject> joins, long topicId, int index, int size) {
        JsonArray all = new JsonArray();
        for (JsonObject j : joins) {
            for (JsonElement e : j.getAsJsonArray("answerList")) {
                JsonObject an = e.getAsJsonObject();
                if (num(an, "topicId") == topicId && str(an, "content") != null) {
                    all.add(obj("userid", num(j, "userId"), "commentdate", str(j, "joindate"), "content", str(an, "content"),
                            "usernick", str(store.byId("users", num(j, "userId")), "nick")));
                }
            }
        }
        JsonArray page = new JsonArray();
        for (int i = index; i < all.size() && page.size() < size; i++) {
            page.add(all.get(i));
        }
        return page;
    }
}

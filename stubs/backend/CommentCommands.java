// Stands in for the app's backend: comments, shared by every kind of target on /app/service.do (targetType
// 1 activity, 2 news, 3 video, ...): APP039 post a comment or a reply, APP040 list, APP054 delete your own,
// APP060 report. Records in the list "comments": {id, targetType, targetId, userId, content, imageUrl,
// createDate, floor} and, for a reply, commentId (the comment replied under) and replyId (the user replied to).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static backend.BackendServer.APP;
import static backend.BackendServer.obj;
import static backend.BackendServer.refuse;
import static backend.Store.num;
import static backend.Store.str;

class CommentCommands {

    static void register(BackendServer s) {
        s.onUser(APP, "APP039", c -> {
            String type = c.need("targetType", "评论对象类型为空");
            String target = c.need("targetId", "评论对象为空");
            String content = c.need("content", "请输入评论内容");
            JsonObject o = obj("targetType", type, "targetId", Long.parseLong(target), "userId", c.userId(),
                    "content", content, "createDate", AccountCommands.now());
            if (c.str("commentId") != null) {
                JsonObject comment = c.store.byId("comments", c.num("commentId", 0));
                if (comment == null) {
                    throw refuse("该评论已删除");
                }
                o.add("commentId", comment.get("id"));
                o.addProperty("replyId", c.num("replyId", num(comment, "userId")));
            } else {
                o.add("imageUrl", c.req.has("imageUrl") ? c.req.get("imageUrl") : new JsonArray());
                o.addProperty("floor", comments(c.store, type, target).size() + 1);
            }
            c.store.add("comments", o);
            return obj("id", o.get("id"), "floor", o.has("floor") ? num(o, "floor") : 0);
        });

        // A comment's picture (CommentActivity, before APP039): imageContent is the Base64 of the JPEG, stored in the
        // server's bucket (the company's, or the common one); imageUrl is its path there, as APP039's imageUrl lists it.
        s.onUser(APP, "APP049", c -> {
            byte[] image;
            try {
                image = java.util.Base64.getMimeDecoder().decode(c.need("imageContent", "图片为空"));
            } catch (IllegalArgumentException e) {
                throw refuse("图片格式错误");
            }
            String name = c.need("imageName", "图片名为空");
            String bucket = c.companyId == 0 ? str(c.store.data, "commonBucket") : str(c.store.byId("companies", c.companyId), "bucketname");
            String path = "comment/" + c.userId() + "/" + System.currentTimeMillis() + "_" + name;
            c.store.putFile(bucket + "/" + path, image, "image/jpeg");
            return obj("imageUrl", path);
        });

        // Newest first, pagesize (default 20) from the offset index; count is all the target's comments.
        s.on(APP, "APP040", c -> {
            boolean nick = c.companyId == 0;
            List<JsonObject> all = comments(c.store, c.need("targetType", "评论对象类型为空"), c.need("targetId", "评论对象为空"));
            int index = (int) c.num("index", 0);
            int size = (int) c.num("pagesize", 20);
            List<JsonObject> page = new ArrayList<>();
            for (int i = all.size() - 1 - index; i >= 0 && page.size() < size; i--) {
                JsonObject o = all.get(i);
                List<JsonObject> replies = new ArrayList<>();
                for (JsonObject r : c.store.where("comments", "commentId", o.get("id"))) {
                    replies.add(obj("id", r.get("id"), "targetId", r.get("targetId"), "userId", r.get("userId"),
                            "name", name(c.store, num(r, "userId"), nick), "replyId", r.get("replyId"),
                            "replyName", name(c.store, num(r, "replyId"), nick), "content", str(r, "content"),
                            "createDate", str(r, "createDate")));
                }
                JsonObject u = c.store.byId("users", num(o, "userId"));
                page.add(obj("id", o.get("id"), "targetId", o.get("targetId"), "userId", o.get("userId"),
                        "name", name(c.store, num(o, "userId"), nick), "userpic", str(u, "txpic"),
                        "content", str(o, "content"), "createDate", str(o, "createDate"), "floor", num(o, "floor"),
                        "imageUrl", o.get("imageUrl"), "replyList", replies));
            }
            return obj("count", all.size(), "isNick", nick, "currentDate", AccountCommands.now(), "objList", page);
        });

        // Deletes the caller's own comment (with its replies) or reply.
        s.onUser(APP, "APP054", c -> {
            JsonObject o = c.store.byId("comments", c.num("commentId", 0));
            if (o == null) {
                throw refuse("该评论已删除");
            }
            if (num(o, "userId") != c.userId()) {
                throw refuse("只能删除自己的评论");
            }
            for (Iterator<JsonElement> it = c.store.array("comments").iterator(); it.hasNext(); ) {
                JsonObject e = it.next().getAsJsonObject();
                if (e == o || num(e, "commentId") == num(o, "id")) {
                    it.remove();
                }
            }
            return null;
        });

        s.onUser(APP, "APP060", c -> {
            if (c.store.byId("comments", c.num("commentId", 0)) == null) {
                throw refuse("该评论已删除");
            }
            c.store.add("commentReports", obj("commentId", c.num("commentId", 0), "reportId", c.num("reportId", 0),
                    "userId", c.userId(), "createDate", AccountCommands.now()));
            return null;
        });
    }

    /** The comments (not replies) on one target, oldest first. */
    static List<JsonObject> comments(Store store, String type, String target) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : store.where("comments", "targetId", target)) {
            if (type.equals(str(o, "targetType")) && !o.has("commentId")) {
                found.add(o);
            }
        }
        return found;
    }

    static String name(Store store, long userId, boolean nick) {
        JsonObject u = store.byId("users", userId);
        return u == null ? null : nick || str(u, "name") == null ? str(u, "nick") : str(u, "name");
    }
}

/*
 * Tests likes and comments on news 101 and on shared video 110, seeding comments straight into the
 * server's store before the screens open. It covers a like that counts once, a comment with text
 * and a photo whose upload is checked by its stored key and file, a reply with an emoji to a top
 * comment, and a reply screen where a reply is reported through a popup and the user's own comment
 * is deleted together with its replies. The helpers grid() and textViews() search a view tree
 * depth-first.
 */
package com.belvitec.fiberhome.news;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;
import com.belvitec.fiberhome.moudle.activity.CommentListActivity;
import com.belvitec.fiberhome.moudle.mainpage.comment.CommentArea;
import com.belvitec.fiberhome.moudle.mainpage.comment.CommentReplyListActivity;
import com.belvitec.fiberhome.moudle.zixun.ShareVideoDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static backend.BackendServer.obj;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** N7: like an article once; comment on it with text and a photo uploaded through OSS, beside an earlier comment. */
public class CommentTest extends NewsTestCase {

    @Test
    public void likeOnceThenCommentWithAPhoto() throws Exception {
        server.store().add("comments", obj("id", 9501, "targetType", "2", "targetId", 101, "userId", 10002, "content", "早该改造了",
                "floor", 1, "createDate", "2017-06-20 11:00:00", "imageUrl", new JsonArray()));
        loginAs("13800000001", "123456");
        InfoDetailActivity detail = shows(open(InfoDetailActivity.class, ArticleTest.article("101", 1)), "支持新品");
        TextView zan = (TextView) detail.findViewById(R.id.zan_count);
        zan.performClick();
        toast("谢谢赞赏");
        assertEquals("1", zan.getText().toString());
        // The like is stored as the user id 10001 in the article's voters array.
        assertEquals("[10001]", server.store().byId("news", 101).get("voters").toString());
        zan.performClick();
        // A second like is refused at once with a toast.
        assertEquals("已完成过对此资讯的赞赏", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.comment_btn).performClick();
        CommentArea area = next(CommentArea.class);
        ((EditText) area.findViewById(R.id.ed_comment_content)).setText("新品很棒");
        // A real 40 × 30 PNG is written to the comment screen's cache directory so there is an
        // image file to upload.
        File photo = new File(area.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The file path is handed to the screen's callback directly instead of going through a
        // picker.
        area.onViewCallback(401, photo.getPath()); // picked from the album
        area.findViewById(R.id.btn_send).performClick();
        toast("评论完成");

        JsonObject comment = server.store().find("comments", "content", "新品很棒");
        assertEquals("101", Store.str(comment, "targetId"));
        // The first image key must start with comment/news/, and the uploaded file must exist in
        // the store under the bucket prefix joined to that key.
        String key = comment.getAsJsonArray("imageUrl").get(0).getAsString();
        assertTrue(key, key.startsWith("comment/news/"));
        assertNotNull(server.store().file("belvitec-c1/" + key));
        shows(detail, "新品很棒");
        assertTrue(texts(detail).contains("早该改造了"));
        // The count shows two comments: the seeded one and the new one.
        assertTrue(texts(detail).contains("(2条)"));
    }

    @Test
    public void sharedVideoLikeCounts() {
        loginAs("13800000001", "123456");
        android.content.Intent i = new android.content.Intent(); // as ShareMsgViewHolder opens a shared small video
        i.putExtra("newsId", "110");
        i.putExtra("position", 0);
        i.putExtra("isAtlas", false);
        i.putExtra("categoryid", "0");
        i.putExtra("type", 6);
        ShareVideoDetailActivity video = shows(open(ShareVideoDetailActivity.class, i), "消防演练小视频");
        final TextView count = (TextView) video.findViewById(R.id.zixun_news_zang_index);
        // The shared video starts with no likes; one tap must raise the shown count to 1 and store
        // user 10001 as its voter.
        assertEquals("0", count.getText().toString());
        video.findViewById(R.id.zixun_news_zang_icon).performClick();
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(count.getText().toString());
            }
        });
        assertEquals("[10001]", server.store().byId("news", 110).get("voters").toString());
    }

    @Test
    public void replyWithAnEmojiToTheArticlesTopComment() {
        server.store().add("comments", obj("id", 9501, "targetType", "2", "targetId", 101, "userId", 10002, "content", "期待新品",
                "floor", 1, "createDate", "2017-06-20 11:00:00", "imageUrl", new JsonArray()));
        loginAs("13800000001", "123456");
        InfoDetailActivity detail = shows(open(InfoDetailActivity.class, ArticleTest.article("101", 1)), "期待新品");
        tap(detail, "期待新品");
        final CommentListActivity list = shows(next(CommentListActivity.class), "期待新品");
        ((View) find(list.getWindow().getDecorView(), "期待新品").getParent()).findViewById(R.id.lay_comment_item).performClick();

        CommentArea area = next(CommentArea.class);
        EditText input = (EditText) area.findViewById(R.id.ed_comment_content);
        // The hint names the author of the comment being replied to.
        assertEquals("@李华", input.getHint().toString());
        input.setText("同感");
        area.findViewById(R.id.lay_comment_face).performClick(); // the panel opens 100 ms later
        final View panel = area.findViewById(R.id.layout_emj_collection);
        // The emoji panel opens after a delay, so the test waits until a GridView exists inside
        // it.
        waitFor(() -> grid(panel) != null);
        grid(panel).performItemClick(null, 0, 0); // the first emoji
        // The first emoji is appended to the typed text as its bracketed code.
        assertEquals("同感[微笑]", input.getText().toString());
        area.findViewById(R.id.btn_send).performClick();
        toast("回复成功");

        JsonObject reply = server.store().find("comments", "content", "同感[微笑]");
        // The stored reply links to the comment it answers through commentId 9501 and to that
        // comment's author through replyId 10002.
        assertEquals(9501, Store.num(reply, "commentId"));
        assertEquals(10002, Store.num(reply, "replyId"));
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list).toString().contains("回复李华：同感[微笑]");
            }
        });
    }

    @Test
    public void commentDetailReportsAReplyAndDeletesOwnComment() {
        // The user's own comment 9501 is seeded, together with comment 9505 from another user.
        server.store().add("comments", obj("id", 9501, "targetType", "2", "targetId", 101, "userId", 10001, "content", "新品值得期待",
                "floor", 1, "createDate", "2017-06-20 11:00:00", "imageUrl", new JsonArray()));
        server.store().add("comments", obj("id", 9505, "targetType", "2", "targetId", 101, "userId", 10003, "content", "什么时候上市",
                "floor", 2, "createDate", "2017-06-20 13:00:00", "imageUrl", new JsonArray()));
        // Three replies to comment 9501, each row holding id, user id and content.
        String[][] replies = {{"9502", "10002", "同意"}, {"9503", "10003", "我也想要"}, {"9504", "10002", "不合理的回复"}};
        for (String[] r : replies) {
            server.store().add("comments", obj("id", Long.parseLong(r[0]), "targetType", "2", "targetId", 101, "userId", Long.parseLong(r[1]),
                    "content", r[2], "createDate", "2017-06-20 12:00:00", "commentId", 9501, "replyId", 10001));
        }
        loginAs("13800000001", "123456");
        android.content.Intent i = new android.content.Intent(); // as the article's "more comments" opens them
        i.putExtra("targetId", "101");
        i.putExtra("targetType", "2");
        i.putExtra("userId", "10001");
        // The list opens with a link for the one reply it does not show inline.
        final CommentListActivity list = shows(open(CommentListActivity.class, i), "查看更多1条回复...");
        tap(list, "查看更多1条回复...");
        final CommentReplyListActivity detail = shows(next(CommentReplyListActivity.class), "新品值得期待");

        // The last text view whose text ends with the third reply's content is kept, since the
        // shown text may carry a prefix; none found would make the next line fail.
        View third = null; // the third reply, shown only here
        for (TextView t : textViews(detail.findViewById(R.id.reply_lay))) {
            third = t.getText().toString().endsWith("不合理的回复") ? t : third;
        }
        ((View) third.getParent()).performLongClick();
        View pop = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.tx_report).performClick();
        toast("举报成功");
        // The report stored for user 10001 names the reported reply, 9504.
        assertEquals(9504, Store.num(server.store().find("commentReports", "userId", 10001), "commentId"));

        // Deleting needs the confirm button of the latest dialog before anything is sent.
        detail.findViewById(R.id.comment_delete).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The reply screen must be finishing and the comment list beneath it refreshed
                // without the deleted comment.
                return detail.isFinishing() && !texts(list).contains("新品值得期待"); // the list below refreshed
            }
        });
        // Deleting comment 9501 also removes its reply 9504 from the store.
        assertNull(server.store().byId("comments", 9501));
        assertNull(server.store().byId("comments", 9504));
    }

    /**
     * Returns the first GridView found depth-first, starting with v itself, or null; for a view
     * that is not a ViewGroup the loop ends at once.
     */
    static android.widget.GridView grid(View v) {
        if (v instanceof android.widget.GridView) {
            return (android.widget.GridView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.GridView g = grid(((android.view.ViewGroup) v).getChildAt(i));
            if (g != null) {
                return g;
            }
        }
        return null;
    }

    /**
     * Collects every TextView in pre-order, the root included, so a parent's text comes before
     * those of its children.
     */
    static java.util.List<TextView> textViews(View v) {
        java.util.List<TextView> out = new java.util.ArrayList<>();
        if (v instanceof TextView) {
            out.add((TextView) v);
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            out.addAll(textViews(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}

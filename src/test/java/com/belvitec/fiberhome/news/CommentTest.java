package com.belvitec.fiberhome.news;

import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;
import com.belvitec.fiberhome.moudle.mainpage.comment.CommentArea;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** N7: like an article once; comment on it with text and a photo uploaded through OSS. */
public class CommentTest extends NewsTestCase {

    @Test
    public void likeOnceThenCommentWithAPhoto() throws Exception {
        loginAs("13800000001", "123456");
        InfoDetailActivity detail = shows(open(InfoDetailActivity.class, ArticleTest.article("101", 1)), "支持新品");
        TextView zan = (TextView) detail.findViewById(R.id.zan_count);
        zan.performClick();
        toast("谢谢赞赏");
        assertEquals("1", zan.getText().toString());
        assertEquals("[10001]", server.store().byId("news", 101).get("voters").toString());
        zan.performClick();
        assertEquals("已完成过对此资讯的赞赏", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.comment_btn).performClick();
        CommentArea area = next(CommentArea.class);
        ((EditText) area.findViewById(R.id.ed_comment_content)).setText("新品很棒");
        File photo = new File(area.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        area.onViewCallback(401, photo.getPath()); // picked from the album
        area.findViewById(R.id.btn_send).performClick();
        toast("评论完成");

        JsonObject comment = server.store().find("comments", "content", "新品很棒");
        assertEquals("101", Store.str(comment, "targetId"));
        String key = comment.getAsJsonArray("imageUrl").get(0).getAsString();
        assertTrue(key, key.startsWith("comment/news/"));
        assertNotNull(server.store().file("belvitec-c1/" + key));
        shows(detail, "新品很棒");
        assertTrue(texts(detail).contains("(1条)"));
    }
}

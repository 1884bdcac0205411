/*
 * Drives the magazine screens against the backend server that AppTestCase provides: the shelf, a
 * network warning dialog, an issue's page, its catalog, an article with a like and its comments,
 * and the past issues grouped by year. The tall-screen qualifier lets every row of the lists be
 * laid out, so rows can be reached with getChildAt. shows() polls until a screen holds a text and
 * adds the screen's texts and latest toast to a failure; waitToast() polls for a toast;
 * texts(Dialog) gathers the texts of a dialog's window, which is not part of any activity's view
 * tree.
 */
package com.belvitec.fiberhome.magazine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.AppTestCase;
import com.belvitec.fiberhome.moudle.activity.CommentListActivity;
import com.belvitec.fiberhome.moudle.magazine.CatalogActivity;
import com.belvitec.fiberhome.moudle.magazine.MagazineActivity;
import com.belvitec.fiberhome.moudle.magazine.MagazineDetailActivity;
import com.belvitec.fiberhome.moudle.magazine.NewMagazineDetailActivity;
import com.belvitec.fiberhome.moudle.magazine.PastActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static backend.BackendServer.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** N13-N15: the magazine shelf, past issues, an issue with its contents, an article with its like and comments. */
@org.robolectric.annotation.Config(qualifiers = "h4000dp") // a tall phone: the lists' rows all fit on the screen
public class MagazineTest extends AppTestCase {

    @Test
    public void shelfIssueCatalogArticleLikeAndComments() {
        loginAs("13800000001", "123456");
        // Seeded before any screen opens, so the article's comment count and comment list include
        // it.
        server.store().add("comments", obj("targetType", "4", "targetId", 1031, "userId", 10002,
                "content", "写得真好", "createDate", "2017-03-02 10:00:00", "floor", 1));
        // the shortcut 书刊阅览 (MagazineActivity.startActivity)
        final MagazineActivity shelf = open(MagazineActivity.class, new Intent(RuntimeEnvironment.getApplication(), MagazineActivity.class));
        // The shelf fills in after its data arrives, so the test waits for the latest issue's line
        // first.
        shows(shelf, "更新至13期(悠趣科技)");
        assertTrue(texts(shelf).contains("研发周刊"));

        // the centre cover, on a mobile network: the warning, then 继续
        ViewPager pager = (ViewPager) shelf.findViewById(R.id.viewPager);
        // Cover views in the pager are tagged with their position; the one tagged 0 is clicked.
        pager.findViewWithTag(0).findViewById(R.id.iv_image).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(texts(warning).contains("当前处于非WIFI的环境下，是否继续浏览?"));
        // On this dialog the button with id btn_cancel is the one that goes on to the issue page.
        warning.findViewById(R.id.btn_cancel).performClick();
        NewMagazineDetailActivity issue = next(NewMagazineDetailActivity.class);
        shows(issue, "第13期");
        assertTrue(texts(issue).toString(), texts(issue).containsAll(java.util.Arrays.asList("春天里的悠趣人", "写在春天", "十年一剑", "主　　办　悠趣科技")));

        issue.findViewById(R.id.btn_read).performClick();
        CatalogActivity catalog = next(CatalogActivity.class);
        shows(catalog, "车间里的工程师");
        assertTrue(texts(catalog).toString(), texts(catalog).containsAll(java.util.Arrays.asList("卷首语", "人物", "01", "02")));
        ListView contents = (ListView) catalog.findViewById(R.id.listview);
        // The row view at child 1 is passed along with position 1, so a listener that reads either
        // the view or the position gets the same article.
        contents.performItemClick(contents.getChildAt(1), 1, 1); // 01 写在春天

        MagazineDetailActivity reader = next(MagazineDetailActivity.class);
        shows(reader, "文/王小明");
        assertTrue(texts(reader).toString(), texts(reader).contains("1")); // one like, one comment
        reader.findViewById(R.id.zan_count).performClick();
        waitToast("谢谢赞赏");
        // The like is stored by adding the user id 10001 to the article's votes array.
        assertTrue(server.store().byId("magazineArticles", 1031).getAsJsonArray("votes").toString().contains("10001"));
        // The like count rises from 1 to 2 on screen after the like is accepted.
        assertTrue(texts(reader).toString(), texts(reader).contains("2"));
        reader.findViewById(R.id.zan_count).performClick();
        // A second like is refused with a toast, read at once without waiting.
        assertEquals("已完成过对此文章的赞赏", ShadowToast.getTextOfLatestToast());

        reader.findViewById(R.id.comment_count).performClick();
        shows(next(CommentListActivity.class), "写得真好");
    }

    @Test
    public void pastIssuesByYear() {
        loginAs("13800000001", "123456");
        MagazineActivity shelf = open(MagazineActivity.class, new Intent(RuntimeEnvironment.getApplication(), MagazineActivity.class));
        shows(shelf, "悠趣月刊");
        shelf.findViewById(R.id.btn_past).performClick();
        PastActivity past = next(PastActivity.class);
        shows(past, "第11期");
        // Only the texts from the first "2017" to the end are compared, so screen titles before
        // the list are ignored; each year is followed by its issues, newest first.
        assertEquals(java.util.Arrays.asList("2017", "第13期", "第12期", "2016", "第11期"), texts(past).subList(texts(past).indexOf("2017"), texts(past).size()));
        ListView years = (ListView) past.findViewById(R.id.listview);
        ((LinearLayout) years.getChildAt(0).findViewById(R.id.horizontalscrollview)).getChildAt(1).performClick(); // 第12期
        shows(next(NewMagazineDetailActivity.class), "新年寄语");
    }

    /**
     * The texts are a list, so contains() needs a text view holding exactly text; on timeout the
     * AssertionError is replaced by one listing the screen's texts and the latest toast.
     */
    static void shows(final Activity a, final String text) {
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return texts(a).contains(text);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(text + " not in " + texts(a) + " toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Waits until the latest toast equals text exactly; an earlier toast with other text does not
     * satisfy it.
     */
    static void waitToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Starts from the dialog window's decor view, so every text the dialog shows is collected, in
     * view-tree order.
     */
    static java.util.List<String> texts(Dialog d) {
        java.util.List<String> out = new java.util.ArrayList<>();
        collect(d.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * Depth-first in pre-order: a view's own text is added before its children's, and TextView
     * subclasses such as buttons and edit fields count too.
     */
    private static void collect(android.view.View v, java.util.List<String> out) {
        if (v instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}

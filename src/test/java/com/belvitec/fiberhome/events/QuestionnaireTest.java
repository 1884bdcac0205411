/*
 * Drives the questionnaire of event 105 through its screens against the backend server that
 * EventTestCase provides, then checks the join record in the server's store and the statistics
 * screens. The first test answers one question, leaves, and reopens the questionnaire with the
 * start intent it captured from the detail screen, so the answer must be kept between visits. The
 * second test adds a lotteryUrl to the stored event before opening it and expects submission to
 * open a web view with that page. The helpers page and list find a question's page in the
 * ViewPager by the start of its title.
 */
package com.belvitec.fiberhome.events;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.WebViewActivity;
import com.belvitec.fiberhome.moudle.activity.ParticipantsRate2Actvity;
import com.belvitec.fiberhome.moudle.activity.ParticipantsRateActvity;
import com.belvitec.fiberhome.moudle.activity.WenJuanActivity;
import com.belvitec.fiberhome.moudle.activity.WenJuanFinishActivity;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** E6: a questionnaire answered over two visits (the draft is kept), then its statistics; one with a lottery. */
public class QuestionnaireTest extends EventTestCase {

    @Test
    public void answerKeepDraftSubmitAndSeeStatistics() {
        loginAs("13800000001", "123456");
        ActivityDetailInfoActivity d = openEvent("105", 5);
        d.findViewById(R.id.btn_bottom_join).performClick();
        // The start intent is only peeked, not consumed, so next() can still take the running
        // questionnaire and the same intent can reopen it later.
        Intent start = org.robolectric.Shadows.shadowOf(d).peekNextStartedActivity();
        WenJuanActivity first = next(WenJuanActivity.class);
        list(first, "您对午餐满意吗").performItemClick(null, 0, 0); // 满意
        first.findViewById(R.id.activity_wenjuan_next).performClick(); // to question 2: the draft is saved
        // Finishing right after the move to question 2 leaves only the saved draft to carry the
        // first answer into the second visit.
        first.finish();

        WenJuanActivity w = open(WenJuanActivity.class, start);
        // Question 1 is not answered again in this visit: the test relies on the draft restoring
        // it so the first click can move on.
        w.findViewById(R.id.activity_wenjuan_next).performClick();
        list(w, "您常吃哪些窗口").performItemClick(null, 0, 0);
        // Two options are picked on the same page, so this question accepts more than one choice.
        list(w, "您常吃哪些窗口").performItemClick(null, 1, 1);
        w.findViewById(R.id.activity_wenjuan_next).performClick();
        w.findViewById(R.id.activity_wenjuan_next).performClick(); // the text question is still empty
        // The toast names the first unanswered question, here the third, and the page does not
        // advance.
        assertEquals("第3题还没有回答", ShadowToast.getTextOfLatestToast());
        ((EditText) page(w, "您的建议").findViewById(R.id.activity_wenjuan_question)).setText("多些蔬菜");
        w.findViewById(R.id.activity_wenjuan_next).performClick();
        next(WenJuanFinishActivity.class);
        // The first join record stored for activity 105 is turned into its JSON text, so one
        // search finds both choice values and the free-text answer, and the text doubles as the
        // failure message.
        String answers = server.store().where("activityJoins", "activityId", 105).get(0).toString();
        assertTrue(answers, answers.contains("10511") && answers.contains("10522") && answers.contains("多些蔬菜"));

        // Both statistics screens take the activity id and user id as string extras, so one intent
        // serves both.
        Intent i = new Intent();
        i.putExtra("activityId", "105");
        i.putExtra("userId", "10001");
        ParticipantsRate2Actvity stats = open(ParticipantsRate2Actvity.class, i);
        waitFor(shows(stats, "满意"));
        assertTrue(texts(stats).toString(), texts(stats).contains("食堂满意度问卷"));
        ParticipantsRateActvity rate = open(ParticipantsRateActvity.class, i);
        waitFor(shows(rate, "研发部"));
        // One participant out of two gives 1/2 = 50%, which the screen shows together with the
        // counts.
        assertTrue(texts(rate).toString(), texts(rate).contains("已参与1人/共2人，参与率50%"));
    }

    /** A questionnaire with a lottery: submitting it leads to the server's H5 lottery page, not the finish screen. */
    @Test
    public void submittedQuestionnaireWithLotteryOpensTheLotteryPage() throws Exception {
        // Setting lotteryUrl on the stored activity before login and opening is what sends the
        // submit path to the lottery page.
        server.store().byId("activities", 105).addProperty("lotteryUrl", "html5page/lottery/draw.html?activityId=105");
        loginAs("13800000001", "123456");
        openEvent("105", 5).findViewById(R.id.btn_bottom_join).performClick();
        WenJuanActivity w = next(WenJuanActivity.class);
        list(w, "您对午餐满意吗").performItemClick(null, 0, 0);
        w.findViewById(R.id.activity_wenjuan_next).performClick();
        list(w, "您常吃哪些窗口").performItemClick(null, 0, 0);
        w.findViewById(R.id.activity_wenjuan_next).performClick();
        ((EditText) page(w, "您的建议").findViewById(R.id.activity_wenjuan_question)).setText("挺好");
        w.findViewById(R.id.activity_wenjuan_next).performClick();

        WebViewActivity lottery = next(WebViewActivity.class);
        String url = lottery.getIntent().getStringExtra("url");
        // The expected URL is the server base, a slash, the relative lotteryUrl, and &userId=10001
        // for the logged-in user.
        assertEquals(server.url() + "/html5page/lottery/draw.html?activityId=105&userId=10001", url);
        assertEquals("抽奖", lottery.getIntent().getStringExtra("title")); // (shown for a domain host, not the stand-in's IP)
        // Exactly one join record: the answers were still stored before the lottery page opened.
        assertEquals(1, server.store().where("activityJoins", "activityId", 105).size());
        // Fetches the URL over real HTTP from the test server to prove the page is served; the
        // "\\A" delimiter makes next() return the whole body as one token.
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, http.getResponseCode());
        Scanner page = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A");
        assertTrue(page.next().contains("问卷抽奖"));
    }

    /**
     * Returns the options list of the page whose title starts with title; it fails through page()
     * if no such page is held.
     */
    static ListView list(WenJuanActivity w, String title) {
        return (ListView) page(w, title).findViewById(R.id.activity_wenjuan_mlistView);
    }

    /**
     * Searches only the pages the pager currently holds as children and returns the first whose
     * title view starts with title; a page without a wenjuan_title view would throw here, and no
     * match ends in an AssertionError naming the title.
     */
    static View page(WenJuanActivity w, String title) {
        ViewPager pager = (ViewPager) w.findViewById(R.id.wenjuan_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView t = (TextView) pager.getChildAt(i).findViewById(R.id.wenjuan_title);
            if (t.getText().toString().startsWith(title)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + title);
    }
}

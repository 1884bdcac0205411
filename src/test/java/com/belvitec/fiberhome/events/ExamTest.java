/*
 * Walks an exam event (106, type 6) from the detail's join button to its result, wrong-answer
 * analysis, ranking, average and participation screens. In the first test the countdown submits
 * the answers by itself. In the second test the exam draws a random subset of questions and is
 * retaken until both attempts are used. The main looper is idled by hand to move the question
 * pager and the clock. option finds the answer rows on whichever page is showing. Each step is
 * checked against the exam records in the server store.
 */
package com.belvitec.fiberhome.events;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.activity.ExamActivity;
import com.belvitec.fiberhome.moudle.activity.ExamResultActivity;
import com.belvitec.fiberhome.moudle.activity.ExamResultReasonActivity;
import com.belvitec.fiberhome.moudle.activity.ParticipantsRate3Actvity;
import com.belvitec.fiberhome.moudle.activity.ParticipantsRate4Actvity;
import com.belvitec.fiberhome.moudle.activity.RankActivity;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import android.os.Looper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E7: an exam submitted by its countdown, the result, the analysis, the ranking and the statistics; a random exam and its retake. */
public class ExamTest extends EventTestCase {

    @Test
    public void countdownSubmitsThenResultAnalysisRankAndStatistics() {
        server.store().byId("activities", 106).addProperty("selectcount", "1"); // one attempt: answers shown after it
        loginAs("13800000001", "123456");
        ActivityDetailInfoActivity d = openEvent("106", 6);
        d.findViewById(R.id.btn_bottom_join).performClick();
        final ExamActivity exam = next(ExamActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The next button is enabled only once the questions have loaded, so options can
                // be clicked safely after this.
                return exam.findViewById(R.id.btn_next).isEnabled();
            }
        });
        option(exam, "119").performClick();
        exam.findViewById(R.id.btn_next).performClick();
        // Idling runs the posted page change, so option() reads the second question's page.
        shadowOf(Looper.getMainLooper()).idle();
        option(exam, "干粉").performClick(); // 二氧化碳 left out: wrong
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10)); // time is up: submitted without asking

        ExamResultActivity result = next(ExamResultActivity.class);
        // 50 out of 100: the first question is right, and the second misses one of its two correct
        // options.
        waitFor(shows(result, "50"));
        assertTrue(texts(result).toString(), texts(result).contains("总分 100 分"));
        // The stored attempt holds the same score of 50.
        assertEquals(50, server.store().find("examAttempts", "userId", 10001).get("score").getAsInt());

        result.findViewById(R.id.btn_look_wrong).performClick();
        ExamResultReasonActivity reason = next(ExamResultReasonActivity.class);
        waitFor(shows(reason, "干粉"));
        assertTrue(texts(reason).toString(), texts(reason).toString().contains("灭火器"));

        Intent i = new Intent();
        i.putExtra("activityId", "106");
        RankActivity rank = open(RankActivity.class, i);
        waitFor(shows(rank, "王小明"));
        ParticipantsRate3Actvity avg = open(ParticipantsRate3Actvity.class, i);
        // The average screen shows 50.0 for 研发部, the one score recorded.
        waitFor(shows(avg, "50.0"));
        assertTrue(texts(avg).toString(), texts(avg).contains("研发部"));
        ParticipantsRate4Actvity rate = open(ParticipantsRate4Actvity.class, i);
        // One of two users has taken the exam: 1 / 2 gives 50%.
        waitFor(shows(rate, "已参与1人/共2人，参与率50%"));
    }

    /** A random exam (APP101 draws randomcount of the questions for each attempt), taken, then retaken once. */
    @Test
    public void randomExamDrawsItsQuestionsAndIsRetakenUntilAttemptsAreUsed() {
        JsonObject a = server.store().byId("activities", 106); // two attempts (selectcount 2)
        a.addProperty("isradomexam", true);
        a.addProperty("randomcount", 1);
        loginAs("13800000001", "123456");
        // Built through a controller rather than open(), so the same detail instance can later
        // receive the intent that returns from the result screen.
        ActivityController<ActivityDetailInfoActivity> c = Robolectric.buildActivity(ActivityDetailInfoActivity.class,
                new Intent().putExtra("activityId", "106").putExtra("typeid", "6")).setup();
        final ActivityDetailInfoActivity d = c.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return d.getResultMap() != null;
            }
        });
        for (int attempt = 1; attempt <= 2; attempt++) {
            // The first attempt starts from the bottom join button, the retake from
            // btn_join_again.
            d.findViewById(attempt == 1 ? R.id.btn_bottom_join : R.id.btn_join_again).performClick();
            final ExamActivity exam = next(ExamActivity.class);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return exam.findViewById(R.id.btn_next).isEnabled();
                }
            });
            assertEquals("1/1", ((TextView) exam.findViewById(R.id.tx_progress)).getText().toString()); // one of two drawn
            // The draw record shows which question was picked: 1061 needs 119, the other needs
            // both 干粉 and 二氧化碳, so either branch answers correctly.
            JsonArray drawn = server.store().find("examDraws", "userId", 10001).getAsJsonArray("topicIds");
            if (drawn.get(0).getAsLong() == 1061) {
                option(exam, "119").performClick();
            } else {
                option(exam, "干粉").performClick();
                option(exam, "二氧化碳").performClick();
            }
            exam.findViewById(R.id.btn_next).performClick(); // "提交后将不可更改,确定提交?"
            // Submitting by hand asks for confirmation, unlike the countdown's submit in the first
            // test.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

            ExamResultActivity result = next(ExamResultActivity.class);
            waitFor(shows(result, "50"));
            // Total 50 because only one question was drawn, and the full score of 50 because it
            // was answered correctly.
            assertTrue(texts(result).toString(), texts(result).contains("总分 50 分")); // the drawn question only
            result.onBackPressed(); // back to the event, told it succeeded
            // The intent the result screen started is delivered to the held detail instance, and
            // idling lets it refresh the retake button.
            c.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idle();
            // The retake button stays visible after the first attempt and is hidden after the
            // second, once both attempts are used.
            assertEquals(attempt == 1 ? View.VISIBLE : View.GONE, d.findViewById(R.id.btn_join_again).getVisibility());
        }
        assertEquals(2, server.store().where("examAttempts", "userId", 10001).size());
        // The second attempt's record also lists a single drawn topic.
        assertEquals(1, server.store().where("examAttempts", "userId", 10001).get(1).getAsJsonArray("topicIds").size());
    }

    /** The option row of the current exam page whose text is value. */
    static View option(ExamActivity exam, String value) {
        ViewPager pager = (ViewPager) exam.findViewById(R.id.viewPager);
        // Pages are tagged with their position, so the current item index finds the page on
        // screen.
        View page = pager.findViewWithTag(pager.getCurrentItem());
        ViewGroup options = (ViewGroup) page.findViewById(R.id.lay_options);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (value.equals(((TextView) options.getChildAt(i).findViewById(R.id.tx_value)).getText().toString())) {
                return options.getChildAt(i);
            }
        }
        // Fails the test if the current page has no option with this text.
        throw new AssertionError("no option " + value);
    }
}

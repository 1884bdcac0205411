package com.belvitec.fiberhome.small;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitec.fiberhome.AppTestCase;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The small modules' tests. */
public abstract class SmallTestCase extends AppTestCase {

    /** Waits until the activity shows this text. */
    protected static void waitForText(final Activity a, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(a).contains(text);
            }
        });
    }

    /**
     * Like waitFor, for screens with a frame loop that reposts itself (ultra-ptr's ScrollChecker): runs the main
     * looper's tasks one at a time with the clock moving 5 ms each, as frames do on a device.
     */
    protected static void pumpUntil(Callable<Boolean> condition) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        // The deadline uses the wall clock, because the shadow clock below is moved by hand.
        long end = System.currentTimeMillis() + 10000;
        try {
            for (int i = 0; System.currentTimeMillis() < end; i++) {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                // A task runs only when one is queued; the clock still moves, so delayed tasks
                // come due later.
                if (!main.getNextScheduledTaskTime().isZero()) {
                    main.runOneTask();
                }
                ShadowSystemClock.advanceBy(Duration.ofMillis(5));
                // Every 50 rounds the thread sleeps for real, giving other threads time to run.
                if (i % 50 == 0) {
                    Thread.sleep(5);
                }
            }
        } catch (Exception e) {
            // Failures from the condition and interrupts are rethrown unchecked.
            throw new RuntimeException(e);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** Clicks the shown text view with this text. */
    protected static void clickText(Activity a, String text) {
        List<TextView> found = new ArrayList<>();
        find(a.getWindow().getDecorView(), text, found);
        if (found.isEmpty()) {
            throw new AssertionError("no \"" + text + "\" in " + texts(a));
        }
        // Several matches click the first one found depth first.
        found.get(0).performClick();
    }

    /** Clicks the row of a list that shows this text, as a tap on it does. */
    protected static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<TextView> found = new ArrayList<>();
            find(list.getChildAt(i), text, found);
            if (!found.isEmpty()) {
                // Only the shown rows are children, so the child index is offset by the first
                // visible position to get the adapter position.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\"");
    }

    private static void find(View v, String text, List<TextView> out) {
        // A hidden view is skipped with all its children, so hidden text never matches.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), text, out);
            }
        }
    }
}

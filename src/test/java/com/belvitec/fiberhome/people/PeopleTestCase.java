package com.belvitec.fiberhome.people;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.AppTestCase;
import com.belvitec.fiberhome.moudle.MainActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the area 5 tests (contacts, "me", work phone): screens, rows, texts, the stand-in's records. */
@org.robolectric.annotation.Config(qualifiers = "h4000dp") // a tall phone: the lists' rows all fit on the screen
public abstract class PeopleTestCase extends AppTestCase {

    /** Logs in and opens the contacts tab; returns the main screen once the given name is listed. */
    static MainActivity contactsTab(String mobile, String password, final String shown) {
        loginAs(mobile, password);
        final MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.menu_contacts).performClick();
        waitForText(main, shown);
        return main;
    }

    /** The row of the contacts list (or any view group) that shows this text. */
    static View row(ViewGroup list, String text) {
        // Only direct children are tried, and the first one showing the text wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> out = new ArrayList<>();
            collect(list.getChildAt(i), out);
            if (out.contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not shown");
    }

    static void collect(View v, List<String> out) {
        // Only the TextView's own visibility is checked, so a visible text inside a hidden group
        // still counts. Buttons are TextViews, so their labels count too.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The row (a direct child of a list) holding the text view showing this text. */
    static View rowOf(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError(text + " not shown: " + texts(a) + lists(a.getWindow().getDecorView()));
        }
        // Text outside any list ends in a ClassCastException once the walk passes the decor view,
        // whose parent is not a View.
        while (!(v.getParent() instanceof android.widget.AdapterView || v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Clicks the list row showing this text as a user would (item click for a ListView). */
    static void clickRow(Activity a, String text) {
        View row = rowOf(a, text);
        if (row.getParent() instanceof ListView) {
            ListView list = (ListView) row.getParent();
            // performClick on a ListView row does not reach the list's OnItemClickListener, so the
            // item click is sent with the row's position and id.
            int pos = list.getPositionForView(row);
            list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        } else {
            row.performClick();
        }
    }

    /** The lists under v with their item and child counts and heights (for failure messages). */
    static String lists(View v) {
        String out = "";
        if (v instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> l = (android.widget.AdapterView<?>) v;
            out += " " + v.getClass().getSimpleName() + "(items " + l.getCount() + ", children " + l.getChildCount() + ", h " + v.getHeight() + ", shown " + v.isShown() + ")";
        } else if (v instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView r = (android.support.v7.widget.RecyclerView) v;
            out += " RecyclerView(items " + (r.getAdapter() == null ? -1 : r.getAdapter().getItemCount()) + ", children " + r.getChildCount() + ", h " + v.getHeight() + ", shown " + v.isShown() + ")";
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out += lists(((ViewGroup) v).getChildAt(i));
            }
        }
        return out;
    }

    static void waitForText(final Activity a, final String text) {
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return texts(a).contains(text);
                }
            });
        } catch (AssertionError e) {
            // Rethrown with every shown text and the lists' sizes, to tell a missing row from a
            // list laid out too short.
            throw new AssertionError(text + " not shown: " + texts(a) + lists(a.getWindow().getDecorView()));
        }
    }

    static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so an earlier toast with the same text ends
                // the wait at once.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * A fresh event bus for each test, as in a new run of the app: screens of earlier tests in this sandbox
     * (never destroyed) must not receive this test's events.
     */
    @org.junit.Before
    public void freshEventBus() throws Exception {
        // Clearing the static default instance makes EventBus.getDefault() build a new bus the
        // next time it is asked.
        java.lang.reflect.Field f = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Lets the requests a test left running answer within it, not in the next test of this sandbox. */
    @org.junit.After
    public void drainRequests() throws InterruptedException {
        okhttp3.Dispatcher d = com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // Waits at most 5 seconds. It needs 5 quiet checks in a row, about 100 ms with nothing
        // running or queued, and any call in flight resets the count.
        long end = System.currentTimeMillis() + 5000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            quiet = d.runningCallsCount() + d.queuedCallsCount() == 0 ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }

    /** The stand-in's relation record of userId towards otherId, or null. */
    static JsonObject relation(long userId, long otherId) {
        for (JsonObject r : server.store().where("relations", "userId", userId)) {
            // The first matching record wins; none gives null.
            if (r.get("otherId").getAsLong() == otherId) {
                return r;
            }
        }
        return null;
    }

    static List<String> dialogTexts() {
        // Throws NullPointerException if no dialog has been shown.
        Dialog d = ShadowDialog.getLatestDialog();
        List<String> out = new ArrayList<>();
        collect(d.getWindow().getDecorView(), out);
        return out;
    }

}

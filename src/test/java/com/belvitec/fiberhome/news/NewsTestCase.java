package com.belvitec.fiberhome.news;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belvitec.fiberhome.AppTestCase;
import com.belvitec.fiberhome.moudle.MainActivity;

import java.util.concurrent.Callable;

/** The news tests: logged in, from the home tab of MainActivity. */
public abstract class NewsTestCase extends AppTestCase {

    /** Logs in as 13800000001 (company 悠趣科技) and opens the home tab until it shows this text. */
    static MainActivity home(String shown) {
        loginAs("13800000001", "123456");
        return shows(open(MainActivity.class, new Intent()), shown);
    }

    /** Waits until the activity shows this text. */
    static <T extends Activity> T shows(final T activity, final String text) {
        // On timeout, fails again with everything shown, so the message tells what was there
        // instead.
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return texts(activity).contains(text);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(text + " not shown in " + texts(activity));
        }
        return activity;
    }

    /** The next activity the app started, of this class, waiting for it (not opened). */
    static Intent started(final Class<?> type) {
        // A one-element array so the anonymous Callable can hand back its result.
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent i;
                // Drains started intents. Ones of other classes are consumed here and cannot be
                // found later.
                while ((i = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    // Intents without a component are skipped.
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                        found[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Waits until the latest toast says this. */
    static void toast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null toast text never matches.
                return text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until the feed list holds a row of this title (shown as the user scrolls to it). */
    static void lists(final android.widget.ListView list, final String title) {
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return titles(list).contains(title);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(title + " not listed in " + titles(list));
        }
    }

    /**
     * Titles of the adapter's items, including rows off screen. Items that are neither form of
     * NewInfo are skipped.
     */
    static java.util.List<String> titles(android.widget.ListView list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.belvitec.fiberhome.http.response.NewInfo) { // ZiXunAdapter's rows
                out.add(((com.belvitec.fiberhome.http.response.NewInfo) item).title);
            }
            if (item instanceof com.belvitec.fiberhome.moudle.mainpage.InfoLayoutData
                    && ((com.belvitec.fiberhome.moudle.mainpage.InfoLayoutData) item).data instanceof com.belvitec.fiberhome.http.response.NewInfo) {
                out.add(((com.belvitec.fiberhome.http.response.NewInfo) ((com.belvitec.fiberhome.moudle.mainpage.InfoLayoutData) item).data).title);
            }
        }
        return out;
    }

    /** The visible text view showing exactly this text, or null. */
    protected static TextView find(View v, String text) {
        // Exact match, and visibility is checked on the view itself only. A visible text inside a
        // hidden group still matches. The first match in pre-order wins.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text as a user would: the nearest view around it that handles clicks (or the list row it is in). */
    static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError(text + " not shown in " + texts(a));
        }
        // Climbs from the text toward the root until a view has a click listener. Reaching an
        // AdapterView first turns the tap into an item click on that row, as the list would on a
        // real tap.
        while (!v.hasOnClickListeners()) {
            View parent = (View) v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                // The row's position is taken from the child view the text sits in.
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = parent;
        }
        v.performClick();
    }
}

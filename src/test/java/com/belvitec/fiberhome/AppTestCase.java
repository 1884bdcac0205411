package com.belvitec.fiberhome;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgread.MessagePuller;
import com.belvitec.fiberhome.moudle.register_login.control.CallBack;
import com.belvitec.fiberhome.moudle.register_login.control.LoginControl;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in: one server per test JVM, which TestApplication
 * points the app at (setting yq.server) before MyApplication starts; it is reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final BackendServer server = new BackendServer(0).start();
    /** How far waitFor moves the app's clock a round. */
    protected static Duration clockStep = Duration.ofMillis(100);

    @Before
    public void resetServer() {
        server.reset();
    }

    /**
     * Runs the main looper until the condition holds, for up to 20 s of real time; the app's clock moves on
     * 100 ms a round, so its delayed tasks run as they would.
     */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                // at most 2000 due tasks a round, so a task that re-posts itself at the same instant (a scroller
                // waiting for the clock) cannot hold the clock still
                ShadowSystemClock.advanceBy(clockStep);
                ShadowLooper looper = shadowOf(Looper.getMainLooper());
                for (int i = 0; i < 2000 && !looper.isIdle(); i++) {
                    looper.runOneTask();
                }
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        fail("condition not met in 20 s");
    }

    /** The next activity the app started, waiting for it; it is created, started and resumed. */
    protected static <T extends Activity> T next(final Class<T> type) {
        return open(type, nextStarted(type));
    }

    /** The intent of the next activity of this class the app started (not opened), waiting for it. */
    protected static Intent nextStarted(final Class<?> type) {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent i;
                while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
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

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /**
     * Logs in through the app's own login (LoginControl.performLogin: APP129 and what follows it, as the login
     * screens do), for tests of jobs behind the login; fails with the stand-in's message if it is refused.
     */
    protected static void loginAs(String mobile, String password) {
        freshPhone();
        final String[] result = new String[1];
        LoginControl.performLogin(MyApplication.getApplication(), mobile, password, "test-cid", new CallBack() {
            @Override
            public void success() {
                result[0] = "";
            }

            @Override
            public void fail(String msg) {
                result[0] = "refused: " + msg;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        assertEquals("", result[0]);
    }

    /** The text view showing exactly this text under root, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * A login stands for that user's own phone: its offline pull must not be dropped by the puller's 2-second
     * guard (timed on the wall clock) because the previous user's phone, in this same JVM, pulled just before.
     */
    private static void freshPhone() {
        try {
            Field last = MessagePuller.class.getDeclaredField("lastPullTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Every text the activity's window shows. */
    protected static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}

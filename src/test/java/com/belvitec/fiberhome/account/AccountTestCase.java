package com.belvitec.fiberhome.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.belvitec.fiberhome.AppTestCase;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.moudle.register_login.control.CallBack;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.moudle.register_login.control.LoginControl;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.PreferenceUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Waits on the stand-in's replies without moving the app's clock: OkHttp's timeouts and the screens' own delays
 * (the splash goes on by itself after 2 s) run on that clock, so a slow reply must not look like a lost one.
 */
public abstract class AccountTestCase extends AppTestCase {

    /** Starts the stand-in (and sets yq.server) before the first test's application is made. */
    @BeforeClass
    public static void startServer() {
        server.url();
    }

    /**
     * The login session is a static singleton, so a user logged in by an earlier test in this sandbox would still
     * be "current" although this test's stored data is empty: forget it as a fresh process would.
     */
    @Before
    public void freshSession() {
        if (UserSession.session().getCurrentUser() != null
                && PreferenceUtils.getPrefString(MyApplication.getContext(), "currentUser", "").isEmpty()) {
            UserSession.session().setCurrentUser(null);
            UserSession.session().removeLastUser();
            UserSession.session().setRolePermission(null);
            Servers.init();
        }
    }

    /** Runs the main looper, without moving its clock, until the condition holds (20 s of real time at most). */
    protected static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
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

    /** The next activity the app started (waiting for it as await does), opened with its intent. */
    protected static <T extends Activity> T started(final Class<T> type) {
        final Intent[] found = new Intent[1];
        await(new Callable<Boolean>() {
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
        return open(type, found[0]);
    }

    /** loginAs, waiting as await does. */
    protected static void logIn(String mobile, String password) {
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
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        assertEquals("", result[0]);
    }

    /** Clicks the visible view showing exactly this text, under root (a dialog's or a screen's window). */
    protected static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            fail("no \"" + text + "\" on screen");
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types an SMS code into the code boxes (IdentifyCodeInputTextView) as the keyboard would. */
    protected static void typeCode(View codeBoxes, String code) {
        InputConnection ic = codeBoxes.onCreateInputConnection(new EditorInfo());
        ic.deleteSurroundingText(6, 0);
        ic.commitText(code, 1);
    }

    /** A code that is not the one the stand-in sent to this mobile. */
    protected static String wrongCode(String mobile) {
        return server.lastSmsCode(mobile).equals("000000") ? "111111" : "000000";
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The views of a class under root. */
    protected static <V extends View> java.util.List<V> views(View root, Class<V> type) {
        java.util.List<V> out = new java.util.ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }
}

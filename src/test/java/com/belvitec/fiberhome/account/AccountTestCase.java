package com.belvitec.fiberhome.account;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.belvitec.fiberhome.AppTestCase;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.PreferenceUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.fail;

/**
 * Waits on the stand-in's replies without moving the app's clock: OkHttp's timeouts and the screens' own delays
 * (the splash goes on by itself after 2 s) run on that clock, so a slow reply must not look like a lost one.
 */
public abstract class AccountTestCase extends AppTestCase {

    /** Starts the stand-in (and sets yq.server) before the first test's application is made; waitFor keeps the clock still. */
    @BeforeClass
    public static void startServer() {
        server.url();
        clockStep = Duration.ZERO;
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

    /** Everything the app keeps in its settings, as text (where a password must not be found in plain). */
    protected static String savedSettings() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getAll().toString();
    }

    /** Clicks the visible view showing exactly this text, under root (a dialog's or a screen's window). */
    protected static void click(View root, String text) {
        View v = shownText(root, text);
        if (v == null) {
            fail("no \"" + text + "\" on screen");
        }
        v.performClick();
    }

    private static View shownText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shownText(((ViewGroup) v).getChildAt(i), text);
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

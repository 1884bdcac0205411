/*
 * Checks that each way out of a session clears isAutoLogin and ends on the login screen. It also
 * checks how the server's later refusal of the token is routed there. callWithToken opens the
 * company list, whose request carries the session token, and serves as the probe after each
 * logout. The forced case makes the token out of date by logging the same user in again on the
 * server from another device. It then expects a dialog whose confirm button logs in anew.
 */
package com.belvitec.fiberhome.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.login.LoginHelper;
import com.belvitec.fiberhome.moudle.me.SettingActivity;
import com.belvitec.fiberhome.moudle.register_login.NewLoginActivity;
import com.belvitec.fiberhome.moudle.register_login.VerifyCompanyInfoActivity;
import com.belvitec.fiberhome.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A10: logging out from the settings, silently, and forced out by code 8 / 9. */
public class LogoutTest extends AccountTestCase {

    private static boolean autoLogin() {
        // isAutoLogin, read as false when absent, is the flag every logout here must clear.
        return PreferenceUtils.getPrefBoolean(MyApplication.getContext(), "isAutoLogin", false);
    }

    /** A call with the session's token (APP136 of the company list). */
    private static void callWithToken() {
        // Opening the screen is enough, because its company-list request goes out with the
        // session's token.
        open(VerifyCompanyInfoActivity.class, new Intent().putExtra("type", 0));
    }

    @Test
    public void settingsLogoutEndsTheSession() {
        loginAs("13800000001", "123456");
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.menu_wo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.lay_setting).performClick();
        SettingActivity setting = next(SettingActivity.class);
        setting.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NewLoginActivity login = next(NewLoginActivity.class);
        assertFalse(autoLogin());
        // The login screen still shows the number that logged out.
        assertTrue(texts(login).contains("13800000001"));

        callWithToken(); // the stand-in ended the token
        // The refused token reopens the login screen with the tokenExpired extra set to true.
        assertTrue(next(NewLoginActivity.class).getIntent().getBooleanExtra("tokenExpired", false));
    }

    @Test
    public void silentLogoutThenExpiredToken() {
        loginAs("13800000002", "654321");
        LoginHelper.logoutSilent();
        // The flag is cleared after the call returns, hence waitFor.
        waitFor(() -> !autoLogin());
        callWithToken();
        NewLoginActivity login = next(NewLoginActivity.class);
        // After a silent logout, the expired token carries a leaveMessage extra instead.
        assertEquals("登录已过期，请重新登录", login.getIntent().getStringExtra("leaveMessage"));
    }

    @Test
    public void loginElsewhereForcesOutWithDialog() {
        loginAs("13800000001", "123456");
        // A second login for this user on the server, under another device name, puts the token
        // this app holds out of date.
        server.store().login(server.store().find("users", "mobile", "13800000001"), "another phone");
        callWithToken();
        NewLoginActivity login = next(NewLoginActivity.class);
        assertFalse(autoLogin());
        assertTrue(dialogTexts().contains("您的悠趣账号已在其他手机登录，请重新登录。"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"); // logs in again
        next(MainActivity.class);
        // Confirming the dialog logs in again, which turns isAutoLogin back on.
        assertTrue(autoLogin());
    }

    /**
     * Joins every TextView text in the latest dialog, one per line, so the message is found
     * whatever layout holds it.
     */
    private static String dialogTexts() {
        StringBuilder out = new StringBuilder();
        for (android.widget.TextView t : views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.TextView.class)) {
            out.append(t.getText()).append('\n');
        }
        return out.toString();
    }
}

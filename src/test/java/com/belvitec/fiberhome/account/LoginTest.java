/*
 * Covers the ways into an account: password login from the first page and from two login screens,
 * SMS-code login, and password reset through the login-problem dialog. Each path is driven by
 * clicks and ends at MainActivity, where the logged-in user's id is checked. Wrong inputs are
 * checked by waiting for the app's toast. phoneStep and sendCode chain the dialog, phone and code
 * screens, so the SMS tests only add the code and the steps after it. Several tests also check
 * that no password is left in plain text in the settings.
 */
package com.belvitec.fiberhome.account;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.login.LoginActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.register_login.FirstPageActivity;
import com.belvitec.fiberhome.moudle.register_login.IdentifyCodeActivity;
import com.belvitec.fiberhome.moudle.register_login.NewLoginActivity;
import com.belvitec.fiberhome.moudle.register_login.PhoneActivity;
import com.belvitec.fiberhome.moudle.register_login.PsdLoginActivity;
import com.belvitec.fiberhome.moudle.register_login.SetPasswordActivity;
import com.belvitec.fiberhome.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A4 password login, A5 SMS-code login, A6 forgotten password. */
public class LoginTest extends AccountTestCase {

    @Test
    public void knownNumberLogsInWithPassword() {
        FirstPageActivity first = open(FirstPageActivity.class, new Intent().putExtra("isTop", true));
        ((EditText) first.findViewById(R.id.edit_phone)).setText("13800000001");
        // A known number leads to PsdLoginActivity, which shows the number it is about to log in.
        first.findViewById(R.id.btn_verify).performClick();
        PsdLoginActivity psd = next(PsdLoginActivity.class);
        assertTrue(texts(psd).contains("即将登录手机号 13800000001"));
        EditText password = (EditText) psd.findViewById(R.id.et_psd);
        Button login = (Button) psd.findViewById(R.id.btn_next);
        // With five characters the login button stays disabled. Seven enable it, but they are the
        // wrong password, so the server's "wrong password" toast appears and the screen stays
        // open.
        password.setText("12345");
        assertFalse("under 6 characters", login.isEnabled());
        password.setText("1234567");
        login.performClick();
        waitFor(() -> "密码错误".equals(toast()));
        assertFalse(psd.isFinishing());

        // The right password logs in user 10001. The number is remembered under "username", but
        // the password is not stored in plain text.
        password.setText("123456");
        login.performClick();
        next(MainActivity.class);
        assertEquals("10001", MyApplication.getApplication().getUserInfo().id);
        assertEquals("13800000001", PreferenceUtils.getPrefString(MyApplication.getContext(), "username", ""));
        assertFalse(savedSettings().contains("123456"));
        // The login also loads the user's circles. Circle 2001 arrives asynchronously, so the test
        // waits for it before reading its creator name.
        waitFor(() -> QuanZiController.getQuanZiGoup(2001) != null); // the circles of APP078
        assertEquals("研发部", QuanZiController.getQuanZiGoup(2001).getCreateName());
    }

    @Test
    public void loginScreenRefusesWrongPasswordThenLogsIn() {
        NewLoginActivity login = open(NewLoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.edit_name)).setText("13800000003");
        ((EditText) login.findViewById(R.id.edit_psd)).setText("654321");
        // The wrong password leaves NewLoginActivity open, so the same fields are reused for the
        // right password.
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "密码错误".equals(toast()));

        ((EditText) login.findViewById(R.id.edit_psd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        next(MainActivity.class);
        assertEquals("10003", MyApplication.getApplication().getUserInfo().id);
    }

    /** The older login screen: a login keeps no plain password, so the screen opens again without one. */
    @Test
    public void olderLoginScreenLogsInAndComesBackWithoutThePassword() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.edit_name)).setText("13800000003");
        ((EditText) login.findViewById(R.id.edit_psd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        next(MainActivity.class);
        assertEquals("10003", MyApplication.getApplication().getUserInfo().id);
        assertFalse(savedSettings().contains("123456"));
        // The password field of a newly opened login screen is empty, because the login saved
        // nothing to refill it.
        assertEquals("", ((EditText) open(LoginActivity.class, new Intent()).findViewById(R.id.edit_psd)).getText().toString());
    }

    /**
     * Opens NewLoginActivity's login-problem dialog and picks the menu entry with the given text.
     * Both entries used here lead to PhoneActivity.
     */
    private PhoneActivity phoneStep(String menu) {
        NewLoginActivity login = open(NewLoginActivity.class, new Intent());
        login.findViewById(R.id.login_problem).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), menu);
        return next(PhoneActivity.class);
    }

    /**
     * Submits the number and returns the code screen. The server then holds an SMS code for that
     * number, which lastSmsCode reads back.
     */
    private IdentifyCodeActivity sendCode(PhoneActivity phone, String mobile) {
        ((EditText) phone.findViewById(R.id.et_phone_num)).setText(mobile);
        phone.findViewById(R.id.btn_next).performClick();
        return next(IdentifyCodeActivity.class);
    }

    @Test
    public void smsCodeLogsIn() {
        PhoneActivity phone = phoneStep("使用验证码登录");
        ((EditText) phone.findViewById(R.id.et_phone_num)).setText("13900000009");
        // An unknown number is refused with the "not registered" toast and no new screen opens, so
        // sendCode can reuse the same phone screen.
        phone.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "该手机号未注册".equals(toast()));

        IdentifyCodeActivity code = sendCode(phone, "13800000002");
        // No button is clicked after typing: the complete code alone leads on to MainActivity.
        typeCode(code.findViewById(R.id.code_input), server.lastSmsCode("13800000002"));
        next(MainActivity.class);
        assertEquals("10002", MyApplication.getApplication().getUserInfo().id);
        // The server drops a code once it has been used, so it no longer has one for this number.
        assertNull("the code is used up", server.lastSmsCode("13800000002"));
    }

    @Test
    public void forgottenPasswordIsReplaced() {
        IdentifyCodeActivity code = sendCode(phoneStep("忘记密码"), "13800000004");
        typeCode(code.findViewById(R.id.code_input), server.lastSmsCode("13800000004"));
        // The reset asks for the new password twice, and confirming logs user 10004 straight in.
        SetPasswordActivity set = next(SetPasswordActivity.class);
        ((EditText) set.findViewById(R.id.edit_psd)).setText("newpass1");
        ((EditText) set.findViewById(R.id.edit_psd_new)).setText("newpass1");
        set.findViewById(R.id.btn_verify).performClick();
        next(MainActivity.class);
        assertEquals("10004", MyApplication.getApplication().getUserInfo().id);

        // After the reset, the old password is refused.
        NewLoginActivity login = open(NewLoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.edit_name)).setText("13800000004");
        ((EditText) login.findViewById(R.id.edit_psd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "密码错误".equals(toast()));
    }
}

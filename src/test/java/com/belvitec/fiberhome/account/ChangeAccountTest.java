/*
 * Drives the account changes reached from the settings screen against the test server. Each test
 * logs in, gets to SettingActivity through the main screen's menu, then walks either the
 * phone-change screens or the password-change screen. The phone tests share newPhone, which reads
 * the SMS code the server recorded for the new number, so it only works once that number has been
 * submitted. Results are checked in the server's user store and by logging in again with the
 * changed number or password.
 */
package com.belvitec.fiberhome.account;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.login.ImportPhoneActivity;
import com.belvitec.fiberhome.moudle.login.RegisterActivity;
import com.belvitec.fiberhome.moudle.login.SetPasswordActivity;
import com.belvitec.fiberhome.moudle.login.TestCodeActivity;
import com.belvitec.fiberhome.moudle.me.SettingActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A16: changing the login phone (APP003, APP004, APP159; staff first give their company mailbox's password, APP002)
 * and the password (APP143) from the settings.
 */
public class ChangeAccountTest extends AccountTestCase {

    /**
     * Reaches the settings screen as the given user. The main looper is idled after the menu_wo
     * click so the work queued by the tab switch runs before lay_setting is looked up.
     */
    private static SettingActivity settings(String mobile, String password) {
        loginAs(mobile, password);
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.menu_wo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.lay_setting).performClick();
        return next(SettingActivity.class);
    }

    @Test
    public void changePhone() {
        settings("13800000004", "123456").findViewById(R.id.lay_change_phone).performClick();
        ImportPhoneActivity phone = next(ImportPhoneActivity.class);
        ((EditText) phone.findViewById(R.id.et_phone_num)).setText("13800000002"); // taken
        // The number typed above belongs to another account, so the server refuses it with the
        // "already registered" toast and the phone screen stays open for a second try.
        phone.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "该手机号已注册".equals(toast()));

        // A free number then goes through the code step. Afterwards no user keeps the old number,
        // and the new number logs in with the unchanged password.
        newPhone(phone, "13900000009");
        assertNull(server.store().find("users", "mobile", "13800000004"));
        loginAs("13900000009", "123456");
    }

    @Test
    public void staffChangesPhoneAfterTheirCompanyMailbox() {
        // User 10001 is staff, so the change opens RegisterActivity first, with the company
        // mailbox already filled in. Only the right mailbox password leads on; a wrong one gives
        // the "mailbox or password wrong" toast.
        settings("13800000001", "123456").findViewById(R.id.lay_change_phone).performClick();
        RegisterActivity mail = next(RegisterActivity.class);
        assertEquals("wangxm@yq1.example", ((EditText) mail.findViewById(R.id.et_email_name)).getText().toString());
        ((EditText) mail.findViewById(R.id.et_psd)).setText("wrong");
        mail.findViewById(R.id.btn_test_email).performClick();
        waitFor(() -> "邮箱或密码错误".equals(toast()));

        ((EditText) mail.findViewById(R.id.et_psd)).setText("mail1234");
        mail.findViewById(R.id.btn_test_email).performClick();
        newPhone(next(ImportPhoneActivity.class), "13900000008");
        // The new number is stored on the same user, id 10001, not on a new account.
        assertEquals("13900000008", server.store().byId("users", 10001).get("mobile").getAsString());
    }

    @Test
    public void changePassword() {
        settings("13800000002", "654321").findViewById(R.id.lay_change_password).performClick();
        SetPasswordActivity set = next(SetPasswordActivity.class);
        ((EditText) set.findViewById(R.id.et_psd1)).setText("abc123");
        ((EditText) set.findViewById(R.id.et_psd2)).setText("abc124");
        // Mismatched entries are caught on the screen itself, so the toast is read right after the
        // click without waiting for the server.
        set.findViewById(R.id.btn_ok).performClick();
        assertEquals("两次密码输入不一致，请再次输入", toast());

        ((EditText) set.findViewById(R.id.et_psd2)).setText("abc123");
        // Matching entries return to settings. The new password must not appear in the settings in
        // plain text, and it must work for a fresh login.
        set.findViewById(R.id.btn_ok).performClick();
        next(SettingActivity.class);
        assertEquals("密码修改成功", toast());
        assertFalse(savedSettings().contains("abc123"));
        loginAs("13800000002", "abc123");
    }

    /** The new number, then the SMS code the stand-in sent for it, back at the settings. */
    private static void newPhone(ImportPhoneActivity phone, String mobile) {
        ((EditText) phone.findViewById(R.id.et_phone_num)).setText(mobile);
        phone.findViewById(R.id.btn_next).performClick();
        TestCodeActivity code = next(TestCodeActivity.class);
        ((EditText) code.findViewById(R.id.et_code)).setText(server.lastSmsCode(mobile));
        // The code was read from the server for this mobile, so it is the one sent by the btn_next
        // click above.
        code.findViewById(R.id.btn_next).performClick();
        next(SettingActivity.class);
    }
}

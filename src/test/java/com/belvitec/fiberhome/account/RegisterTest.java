/*
 * Drives registration from the phone-entry screen. toPasswordStep checks the length gate, the code
 * prompt, a refused wrong code and then the right one, and returns the password screen.
 * setPassword fills both password boxes and confirms. The next screen depends on the number: one
 * the server lists as staff gets the company list, and one with no company gets the
 * company-mailbox screen. The user store shows no user for the number until the password step
 * succeeds.
 */
package com.belvitec.fiberhome.account;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.moudle.register_login.CompanyEmailActivity;
import com.belvitec.fiberhome.moudle.register_login.FirstPageActivity;
import com.belvitec.fiberhome.moudle.register_login.IdentifyCodeActivity;
import com.belvitec.fiberhome.moudle.register_login.SetPasswordActivity;
import com.belvitec.fiberhome.moudle.register_login.VerifyCompanyInfoActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A3: a new phone number registers (code sent and checked, password set twice); A7: then the company step. */
public class RegisterTest extends AccountTestCase {

    private SetPasswordActivity toPasswordStep(String mobile) {
        FirstPageActivity first = open(FirstPageActivity.class, new Intent().putExtra("isTop", true));
        EditText phone = (EditText) first.findViewById(R.id.edit_phone);
        Button next = (Button) first.findViewById(R.id.btn_verify);
        // mobile.substring(0, 10) keeps ten digits, so next stays disabled; the full eleven enable
        // it.
        phone.setText(mobile.substring(0, 10));
        assertFalse("a short number can't go on", next.isEnabled());
        phone.setText(mobile);
        next.performClick();

        IdentifyCodeActivity code = next(IdentifyCodeActivity.class);
        // The code prompt must name the number; on failure, the message lists all the screen's
        // texts.
        assertTrue(texts(code).toString(), texts(code).contains("验证码已发送至 " + mobile + "\n请输入收到的验证码"));
        // wrongCode gives 111111 when the sent code is 000000, and 000000 otherwise, so the server
        // must answer with the wrong-code toast.
        typeCode(code.findViewById(R.id.code_input), wrongCode(mobile));
        waitFor(() -> "验证码错误".equals(toast()));
        // typeCode deletes up to 6 characters before committing, so the right code replaces the
        // wrong one in the same boxes.
        typeCode(code.findViewById(R.id.code_input), server.lastSmsCode(mobile));
        return next(SetPasswordActivity.class);
    }

    /**
     * edit_psd takes the password, edit_psd_new takes the repeat, and btn_verify submits both.
     */
    private static void setPassword(SetPasswordActivity set, String psd, String again) {
        ((EditText) set.findViewById(R.id.edit_psd)).setText(psd);
        ((EditText) set.findViewById(R.id.edit_psd_new)).setText(again);
        set.findViewById(R.id.btn_verify).performClick();
    }

    @Test
    public void staffNumberRegistersAndGoesToCompanyVerification() {
        SetPasswordActivity set = toPasswordStep("13800000005");
        setPassword(set, "abc123", "abc124");
        assertEquals("确认密码和新密码不一致", toast());
        // The mismatch is caught before any request: the toast is read at once, and the store
        // still has no user with this number.
        assertNull(server.store().find("users", "mobile", "13800000005"));

        setPassword(set, "abc123", "abc123");
        VerifyCompanyInfoActivity verify = next(VerifyCompanyInfoActivity.class);
        // A staff number is offered two companies to verify with.
        assertTrue(texts(verify).toString(), texts(verify).contains("悠趣科技（员工）") && texts(verify).contains("光谷电子（员工）"));
        JsonObject user = server.store().find("users", "mobile", "13800000005");
        assertEquals("e9a5b934db6905019371cfe0d9a9ede8", user.get("password").getAsString()); // MD5 of abc123

        // A7: next can't be pressed before a company is chosen; verify as staff of the second company, then logged in to it
        assertFalse(verify.findViewById(R.id.btn_next).isEnabled());
        click(verify.getWindow().getDecorView(), "光谷电子（员工）");
        assertTrue(verify.findViewById(R.id.btn_next).isEnabled());
        verify.findViewById(R.id.btn_next).performClick();
        next(MainActivity.class);
        // Choosing the second entry logs in to company id 2, both in the session and on the
        // server's user.
        assertEquals(2, UserSession.session().getCompanyInfo().id);
        assertEquals(2, user.get("companyId").getAsInt());
    }

    @Test
    public void numberOfNoCompanyVerifiesByCompanyEmail() {
        setPassword(toPasswordStep("13900000009"), "abc123", "abc123");
        // A number with no company is sent to the mailbox screen instead.
        CompanyEmailActivity email = next(CompanyEmailActivity.class);
        ((EditText) email.findViewById(R.id.edit_name)).setText("zhaomin@yq1.example");
        ((EditText) email.findViewById(R.id.edit_psd)).setText("mail1234");
        email.findViewById(R.id.btn_verify).performClick();
        // A wrong mailbox password leaves the screen open for the retry below.
        waitFor(() -> "邮箱或密码错误".equals(toast()));

        ((EditText) email.findViewById(R.id.edit_psd)).setText("mail5678");
        email.findViewById(R.id.btn_verify).performClick();
        next(MainActivity.class);
        assertEquals("悠趣科技", UserSession.session().getCompanyInfo().name);
        // The mailbox's company becomes the session's company, and the new user holds the
        // registered number.
        assertEquals("13900000009", MyApplication.getApplication().getUserInfo().mobile);
    }
}

/*
 * Covers both ways of leaving a company from the company list. The first is choosing the
 * visitor-login entry; the second is unbinding the current company through its reduce button and a
 * confirm dialog. Each test then expects the main screen, no company in UserSession, and a
 * matching change on the server's user record.
 */
package com.belvitec.fiberhome.account;

import android.content.Intent;
import android.view.View;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.register_login.VerifyCompanyInfoActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A7: switching to another login (APP136, APP137) and unbinding the company (RELEASE_COMPANY). */
public class CompanySwitchTest extends AccountTestCase {

    private VerifyCompanyInfoActivity companies() {
        // as PersonalInfoActivity / FamilyActivity start it
        final VerifyCompanyInfoActivity verify = open(VerifyCompanyInfoActivity.class, new Intent().putExtra("type", 0));
        // The list is filled from a request; once the visitor-login entry is shown, the reply has
        // been drawn.
        waitFor(() -> texts(verify).contains("游客登录"));
        return verify;
    }

    @Test
    public void switchesToVisitorLogin() {
        loginAs("13800000001", "123456");
        VerifyCompanyInfoActivity verify = companies();
        // This user's list must show a staff entry besides the visitor entry.
        assertTrue(texts(verify).toString(), texts(verify).contains("悠趣科技（员工）"));
        click(verify.getWindow().getDecorView(), "游客登录");
        verify.findViewById(R.id.btn_next).performClick();
        next(MainActivity.class);
        assertNull(UserSession.session().getCompanyInfo());
        // On the server, the visitor login is kept as companyId 0 on the user.
        assertEquals(0, server.store().find("users", "mobile", "13800000001").get("companyId").getAsInt());
    }

    @Test
    public void unbindingTheCurrentCompanyLogsInAgainWithout() {
        loginAs("13800000003", "123456");
        VerifyCompanyInfoActivity verify = companies();
        View screen = verify.getWindow().getDecorView();
        click(screen, "解绑");
        // While unbinding, next is gone from the screen, so the unbind goes through the reduce
        // button and its confirm dialog.
        assertEquals(View.GONE, verify.findViewById(R.id.btn_next).getVisibility());
        screen.findViewById(R.id.reduce).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定解绑");
        next(MainActivity.class);
        assertNull(UserSession.session().getCompanyInfo());
        JsonObject user = server.store().find("users", "mobile", "13800000003");
        // The unbound company leaves the user's companies array, which for this user ends up
        // empty.
        assertEquals(0, user.getAsJsonArray("companies").size());
    }
}

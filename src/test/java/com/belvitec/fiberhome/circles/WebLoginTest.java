package com.belvitec.fiberhome.circles;

import android.content.Intent;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.chat.ChatTestCase;
import com.belvitec.fiberhome.moudle.quanzi.WeiChatLoginActivity;
import com.belvitec.fiberhome.util.PreferenceUtils;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** C17: confirming the web client's login on the phone. */
public class WebLoginTest extends ChatTestCase {

    @Test
    public void confirmingLogsTheWebClientIn() {
        loginAs("13800000001", "123456");
        PreferenceUtils.setPrefString(MyApplication.getApplication(), "uuid", "page-42"); // the scanned page's code
        final WeiChatLoginActivity login = open(WeiChatLoginActivity.class,
                new Intent(MyApplication.getApplication(), WeiChatLoginActivity.class).putExtra("login", false));
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> texts(login).contains("网页版悠趣已登录"));
        assertTrue(MyApplication.getApplication().isWebLogin);
        assertTrue(server.store().byId("users", 10001).get("webLogin").getAsBoolean());
    }
}

/*
 * Two static logout routines that act on the app-wide session held in MyApplication and
 * preferences. logoutSilent posts a Request103 for the current user, and only after a code 0 reply
 * does it finish all activities, turn auto-login off and mark the stored user offline.
 * gotoLoginActivity does that local teardown at once without a server call, also clears
 * notifications, and opens NewLoginActivity with the saved username and password as extras.
 */
package com.belvitec.fiberhome.moudle.login;

import android.content.Context;
import android.os.Bundle;

import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request103;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.http.response.UserInfo;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import com.belvitec.fiberhome.moudle.register_login.NewLoginActivity;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.ToastUtil;

public class LoginHelper {

    public static void logoutSilent() {
        Request103 request103 = new Request103();
        request103.userId = MyApplication.getApplication().getUserId_2();
        String requestString = GsonUtils.toJson(request103);

        // The application context, not an activity, is used both for the request and for the
        // preference write inside the callback.
        final Context appContext = MyApplication.getContext();
        //退出登录接口
        MyHttpUtils.post(appContext, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String result) {
                if (result != null) {
                    ResponseCommon request103Result = GsonUtils
                            .fromJson(result, ResponseCommon.class);
                    if (request103Result != null) {
                        // Only code 0 clears the local session. Code 5 shows the server message,
                        // and other codes, null bodies or unparsable replies change nothing.
                        switch (request103Result.code) {
                            case 0:
                                //退出登录
                                ActivityCollector.finishAll();
                                PreferenceUtils.setPrefBoolean(appContext, "isAutoLogin", false);
                                UserInfo userInfo = MyApplication.getApplication().getUserInfo();
                                userInfo.isOnLine = false;
                                MyApplication.getApplication().setUserInfo(userInfo);

                                break;
                            case 5:

                                ToastUtil.showShort(request103Result.message);
                                break;
                            default:
                                break;
                        }

                    }

                }
            }

        });

    }

    /**
     * Logs out locally without contacting the server; user info is null-checked here, so this also
     * works when no user has been stored.
     */
    public static void gotoLoginActivity() {
        Context context = MyApplication.getContext();
        ActivityCollector.finishAll();
        PreferenceUtils.setPrefBoolean(context, "isAutoLogin", false);
        UserInfo userInfo = MyApplication.getApplication().getUserInfo();
        NotificationCenter.removeAllNotification();
        if (userInfo != null){
            userInfo.isOnLine = false;
            MyApplication.getApplication().setUserInfo(userInfo);
        }
        Bundle b = new Bundle();
        // phone_number and password are the same keys LoginActivity.initData reads; missing
        // preferences give empty strings.
        b.putString("phone_number", PreferenceUtils.getPrefString(context, "username", ""));
        b.putString("password", PreferenceUtils.getPrefString(context, "password", ""));
        IntentUtil.goToActivity(context, NewLoginActivity.class, b);
    }
}

/*
 * Keeps the push client id in the regId preference and reports it, together with the current user
 * id, to the user network server address.
 */
package com.belvitec.fiberhome.push;

import android.content.Context;
import android.text.TextUtils;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.request.REQ_SET_USER_CID;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.igexin.sdk.PushManager;

public class PushHelper {

    /**
     * 个推 client id：先取已保存的 regId，没有时向个推 SDK 取并保存
     */
    public static String getGetuiPushCid(Context context) {
        String cid = PreferenceUtils.getPrefString(context, "regId", null);
        // The SDK is asked only when the push type is 1. For any other type, the saved value is
        // returned unchanged, even if it is empty or null.
        if (TextUtils.isEmpty(cid) && YqPushManager.getPushType() == 1) {
            cid = PushManager.getInstance().getClientid(context.getApplicationContext());
            // An empty id is not saved, so the next call asks the SDK again.
            if (!TextUtils.isEmpty(cid)) {
                PreferenceUtils.setPrefString(context, "regId", cid);
            }
        }
        return cid;
    }

    /**
     * 免登录进入时把当前 client id 报给服务器（SET_USER_CID），推送才能送到本机
     */
    public static void updateCid(Context context) {
        String cid = getGetuiPushCid(context);
        String userId = MyApplication.getApplication().getUserId_2();
        // Nothing is sent unless both the client id and the user id are present.
        if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(userId)) {
            return;
        }
        REQ_SET_USER_CID request = new REQ_SET_USER_CID();
        request.registrationId = cid;
        request.userId = userId;
        // The success result is not used.
        MyHttpUtils.post(false, CommonServer.server_network_user, request, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
            }
        });
    }
}

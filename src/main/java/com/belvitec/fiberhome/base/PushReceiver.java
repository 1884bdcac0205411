/*
 * Handles push broadcasts only when YqPushManager.getPushType() returns 1, branching on the
 * extras' "action" code. Code 10001 carries a payload that is acknowledged to the push SDK, turned
 * into a string and handed to PushDataProcessor; 10002 saves the client id under the "regId"
 * preference; 10007 records the SDK online state in GetuiUtils.localOnlineState. Other codes are
 * ignored.
 */
package com.belvitec.fiberhome.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.belvitec.fiberhome.push.PushDataProcessor;
import com.belvitec.fiberhome.push.YqPushManager;
import com.belvitec.fiberhome.util.GetuiUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.VersionUtils;

/**
 * 推送接收器
 *
 */
public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "PushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "getTui onRecived" + intent.getAction());

        if (YqPushManager.getPushType() == 1) {
            // 个推消息接收广播
            Bundle bundle = intent.getExtras();
            // Without extras there is nothing to dispatch; with extras but no "action" key, getInt
            // returns 0, which matches no case.
            if (bundle == null) {
                return;
            }
            String clientId = null;
            Log.d(TAG, "GeTui onRecived" + bundle.getInt("action"));
            switch (bundle.getInt("action")) {
                case 10001:
                    // 获取透传数据
                    byte[] payload = bundle.getByteArray("payload");
                    String taskid = bundle.getString("taskid");
                    String messageid = bundle.getString("messageid");

                    // 发送个推第三方回执
                    Log.d(TAG, "taskid:" + taskid + "messageid:" + messageid);

                    // The feedback with code 90001 is sent before the payload null check, so a
                    // message is acknowledged even when it carries no payload.
                    boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                    Log.d(TAG, "第三方回执接口调用" + (result ? "成功" : "失败"));

                    if (payload != null) {
                        // Decoded with the platform default charset, which on Android is UTF-8.
                        String data = new String(payload);
                        // Raw payload text is logged only in dev builds.
                        if (VersionUtils.isDevVersion()) {
                            Log.e(TAG, "data:" + data);
                        }
                        // 解析数据
                        PushDataProcessor.processData(data);
                    }
                    break;
                case 10002:
                    // 保存clientid
                    clientId = bundle.getString("clientid");
                    Log.d(TAG, "belvitec clientid received:" + clientId);
                    // An empty client id is ignored so a previously saved regId is not
                    // overwritten.
                    if (!MyTextUtils.isEmpty(clientId)) {
                        PreferenceUtils.setPrefString(context, "regId", clientId);
                    }
                    break;
                case 10007:
                    boolean online = bundle.getBoolean("onlineState");
                    Log.d(TAG, "Got Sdk online state change :" + online);
                    // Online is stored as 1 and offline as 2.
                    if (online) {
                        GetuiUtils.localOnlineState = 1;
                    } else {
                        GetuiUtils.localOnlineState = 2;
                    }
                    break;
            }
        }
    }

}

/*
 * Reads the push channel type from preferences, with 1 as the default, and starts the SDK's
 * PushManager only for type 1. Other types leave it uninitialized here.
 */
package com.belvitec.fiberhome.push;

import android.content.Context;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.igexin.sdk.PushManager;

/**
 * 推送通道由服务器在登录时指定（pref_push_type）：1 个推（默认），3 百度推送
 */
public class YqPushManager {

    public static int getPushType() {
        return PreferenceUtils.getPrefInt(MyApplication.getContext(), "pref_push_type", 1);
    }

    public static void initPush(Context context) {
        if (getPushType() == 1) {
            PushManager.getInstance().initialize(context.getApplicationContext());
        }
    }
}

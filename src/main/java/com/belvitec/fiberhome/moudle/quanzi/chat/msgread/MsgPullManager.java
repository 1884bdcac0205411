/*
 * Pulls offline messages only when the stored isAutoLogin preference, which defaults to false, is
 * set; MessagePuller then applies its own 2-second throttle.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat.msgread;

import android.content.Context;

import com.belvitec.fiberhome.util.PreferenceUtils;

public class MsgPullManager {

    /**
     * 拉取消息方法
     */
    public static void pullMsg(Context mContext) {
        //未自动登录时不拉离线消息
        boolean isAutoLogin = PreferenceUtils.getPrefBoolean(mContext, "isAutoLogin", false);
        if (isAutoLogin) {
            MessagePuller.pullMessages(mContext);
        }
    }
}

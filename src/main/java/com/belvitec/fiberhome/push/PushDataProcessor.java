/*
 * Parses a push payload as a PushBean and routes it by messagetype. The listed types raise a
 * normal notification, and every other type goes to MessageManager. Payloads that yield a null
 * bean are dropped.
 */
package com.belvitec.fiberhome.push;

import com.belvitec.fiberhome.model.PushBean;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgread.MessageManager;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import com.belvitec.fiberhome.util.GsonUtils;

/**
 * 推送透传数据（PushBean 的 json）交给消息处理链
 */
public class PushDataProcessor {

    public static void processData(String data) {
        PushBean pushBean = GsonUtils.fromJson(data, PushBean.class);
        if (pushBean == null) {
            return;
        }
        int type = pushBean.messagetype;
        if (type == 1 || type == 2 || type == 16 || type == 17 || type == 20 || type == 21) {
            // 资讯、活动、优惠券、积分兑换、杂志：通知栏提醒
            NotificationCenter.showNormalNotification(pushBean);
        } else {
            MessageManager.getInstance().readMessage(pushBean);
        }
    }
}

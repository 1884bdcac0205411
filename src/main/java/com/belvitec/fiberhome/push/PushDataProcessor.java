package com.belvitec.fiberhome.push;

import com.belvitec.fiberhome.model.PushBean;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgread.MessageManager;
import com.belvitec.fiberhome.util.GsonUtils;

/**
 * 推送透传数据（PushBean 的 json）交给消息处理链
 */
public class PushDataProcessor {

    public static void processData(String data) {
        PushBean pushBean = GsonUtils.fromJson(data, PushBean.class);
        if (pushBean != null) {
            MessageManager.getInstance().readMessage(pushBean);
        }
    }
}

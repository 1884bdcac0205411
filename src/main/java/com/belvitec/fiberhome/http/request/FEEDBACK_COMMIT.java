/*
 * Feedback submission request that fills userId from MyApplication.getApplication().getUserId_2()
 * when created and sets type to 1 by default. Callers fill in feedbackType, content and the
 * imageUrl list.
 */
package com.belvitec.fiberhome.http.request;

import com.belvitec.fiberhome.base.MyApplication;

import java.util.List;

public class FEEDBACK_COMMIT extends Request{
    public String msgId = "FEEDBACK_COMMIT";
    public String userId = MyApplication.getApplication().getUserId_2();
    //反馈类型
    public int feedbackType;
    //反馈内容
    public String content;
    //图片
    public List<String> imageUrl;
    /**
     * Stays 1 unless a caller changes it.
     */
    public int type = 1;
}

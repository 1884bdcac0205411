package com.belvitec.fiberhome.http.request;

import com.belvitec.fiberhome.base.MyApplication;

/**
 * source and type use different numberings, so the same number means different things in each
 * field.
 */
public class REPORT_ADD extends Request {
    public String msgId = "REPORT_ADD";
    public String userId = MyApplication.getApplication().getUserId_2();
    //目标id
    public String targetId;
    //举报原因
    public String reason;
    //1图片、2视频、3音乐、4微课视频、5文章、6课程、7微课堂、8直播
    public int source;
    //0其他 1新闻（文章） 2直播 3评论 4课程 5问卷 6用户 7话题 8抽奖
    public int type;
    //举报描述
    public String describe;
}

package com.belvitec.fiberhome.http.request;

import java.util.List;

/**
 * Comment posting request whose msgId the caller sets. targetType and targetId select the object
 * being commented on, and replyId names the user being answered. The imageUrl list may carry
 * attached pictures.
 */
public class Request039 extends Request {

    public String msgId;
    public String userId;
    public String targetType;//目标对象类型，1-网络圈，2-活动，3-视频，4微课，5直播
    public String targetId;//目标id
    public String commentId;//评论对象id，评论活动此字段为空

    public String content;//评论内容
    public List<String> imageUrl;//图片地址
    public String replyId;//回复用户id

}

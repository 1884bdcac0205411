/*
 * Paged comment list request preset to msgId APP040. pagesize and index are Strings, so page
 * numbers are passed as text.
 */
package com.belvitec.fiberhome.http.request;

public class Request040 extends Request {

    public String msgId = "APP040";
    public String pagesize;
    public String index;
    public String targetType;//目标对象类型，1-网络圈，2-活动，3-视频，4微课，5直播
    public String targetId;//目标id


}

/*
 * Paged activity request whose msgId the caller sets. index and pagesize are Strings, and adminId
 * is also text.
 */
package com.belvitec.fiberhome.http.request;

public class Request041 extends Request {

    public String msgId;
    public String userId;//用户ID
    public String index;
    public String pagesize;
    public String activityId;//活动ID
    public String department;
    public String adminId;//是否是管理员
}

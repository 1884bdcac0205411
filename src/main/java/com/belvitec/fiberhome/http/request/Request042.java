/*
 * Paged activity request with caller-set msgId; it has no superclass, unlike most classes here.
 */
package com.belvitec.fiberhome.http.request;

public class Request042{

    public String msgId;
    public String index;
    public String pagesize;
    public String activityId;//活动ID

}

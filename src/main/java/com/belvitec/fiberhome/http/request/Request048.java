/*
 * Holds caller-set msgId, userId and activityId, without extending Request.
 */
package com.belvitec.fiberhome.http.request;

public class Request048 {

    public String msgId;
    public String userId;//我的ID
    public String activityId;//活动ID
}

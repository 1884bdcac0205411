/*
 * Request with caller-set msgId, a userId and an activityId.
 */
package com.belvitec.fiberhome.http.request;

public class Request101 extends Request {
    public String msgId;
    public String userId;
    public String activityId;//学院ID
}

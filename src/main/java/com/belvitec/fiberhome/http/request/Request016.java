/*
 * Request with caller-set msgId, userId, activityId and department.
 */
package com.belvitec.fiberhome.http.request;

public class Request016 extends Request {

    public String msgId;
    public String userId;
    public String activityId;
    public String department;
}

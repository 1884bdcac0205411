/*
 * Request with final msgId APP082, a groupId, a userId and begin and end date strings.
 */
package com.belvitec.fiberhome.http.request;

public class Request082 extends Request{
    public final String msgId  = "APP082";


    public String groupId;
    public String userId;
    public String beginDate;
    public String endDate;





}

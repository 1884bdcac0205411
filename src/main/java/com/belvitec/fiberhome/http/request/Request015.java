/*
 * Request with the preset msgId APP015 and int fields index and type, both 0 unless assigned.
 */
package com.belvitec.fiberhome.http.request;

public class Request015 extends Request {

    public String msgId = "APP015";
    public String userId;
    public String department;
    public int index;
    public int type;//是否是首页发现，1是首页发现
}

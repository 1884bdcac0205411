/*
 * Request whose msgId is final and fixed to APP072; callers set userId and department.
 */
package com.belvitec.fiberhome.http.request;

public class Request072 extends Request{
    public final String msgId = "APP072";

    public String userId;//userID
    public String department;


}

/*
 * Request with final msgId APP073, a long groupId and a department.
 */
package com.belvitec.fiberhome.http.request;

public class Request073 extends Request{
    public final String msgId = "APP073";

    public long groupId;
    public String department;


}

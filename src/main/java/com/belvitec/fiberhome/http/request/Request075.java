/*
 * Request with final msgId APP075, carrying an optional name, a department and a long groupId.
 */
package com.belvitec.fiberhome.http.request;

public class Request075 extends Request{
    public final String msgId = "APP075";
    public String name;//通话主题名称，群组之间通话时必传，单人之间通话时无需传值
    public String department;
    public long groupId;
}

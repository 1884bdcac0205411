/*
 * Request with final msgId APP099 and a long userId.
 */
package com.belvitec.fiberhome.http.request;

public class Request099 extends Request{
    public final String msgId  = "APP099";
    //定位列表
    public long userId;
}

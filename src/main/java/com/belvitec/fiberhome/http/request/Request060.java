/*
 * Request preset to msgId APP060, holding int commentId and reportId values.
 */
package com.belvitec.fiberhome.http.request;

public class Request060 extends Request{
    public String msgId = "APP060";

    public int commentId;//评论ID

    public int reportId;//原因

}

/*
 * Request with final msgId APP100, holding long userId, adminId and chatId.
 */
package com.belvitec.fiberhome.http.request;

public class Request100 extends Request{
    public final String msgId  = "APP100";
    public long userId;
    public long adminId;
    public long chatId;

}

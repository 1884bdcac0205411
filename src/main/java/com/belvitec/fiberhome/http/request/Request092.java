/*
 * Request with final msgId APP092, holding long groupId, id and userId.
 */
package com.belvitec.fiberhome.http.request;

public class Request092 extends Request{
    public  final String msgId = "APP092";
    //设置群主权限
    public long groupId;//组ID
    public long id;
    public long userId;//用户ID


}

/*
 * Request with final msgId APP094. userId and groupId are longs, while id and the ids list are
 * Strings.
 */
package com.belvitec.fiberhome.http.request;

import java.util.List;

public class Request094 extends Request{
    public  final  String msgId = "APP094";
    //  删除成员
    public long userId;
    public long groupId;
    public String id;
    public List<String> ids;


}

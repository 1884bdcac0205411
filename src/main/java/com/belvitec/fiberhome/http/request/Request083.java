/*
 * Message sending request with final msgId APP083. It carries content, a file name and group
 * details. isForward and isOriginal are false, and type is 0, until set.
 */
package com.belvitec.fiberhome.http.request;

public class Request083 extends Request{
    public final String msgId = "APP083";

    public String userId;
    public String content;
    public String fileName;
    public long groupId;
    public String groupName;
    public boolean isForward;//是否是转发消息
    public boolean isOriginal;//是否原图（转发）
    public int type;

}

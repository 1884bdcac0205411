/*
 * Chat message fetch request; its three long ids are 0 until the caller assigns them.
 */
package com.belvitec.fiberhome.http.request;

public class GET_CHATMSG extends Request {
    public String msgId = "GET_CHATMSG";

    public String userId;
    public long currentChatId;
    public long lastChatId;
    public long id;
}

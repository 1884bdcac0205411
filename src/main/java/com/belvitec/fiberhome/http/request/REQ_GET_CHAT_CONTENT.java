/*
 * Request sent under msgId GET_CHAT_CONTENT; the long id is 0 unless set.
 */
package com.belvitec.fiberhome.http.request;

public class REQ_GET_CHAT_CONTENT extends Request{
    public String msgId = "GET_CHAT_CONTENT";
    //会话id
    public long id;
}

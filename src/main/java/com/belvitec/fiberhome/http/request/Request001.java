/*
 * Request holding msgId and mail. msgId has no preset value, so the caller must supply it.
 */
package com.belvitec.fiberhome.http.request;

public class Request001 extends Request{
    public String msgId;
    public String mail;
}

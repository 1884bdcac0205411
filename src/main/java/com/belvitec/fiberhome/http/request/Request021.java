/*
 * Request with caller-set msgId, plus userId, mac, nick and version strings.
 */
package com.belvitec.fiberhome.http.request;

public class Request021 extends Request{
    public String msgId;
    public String userId;
    public String mac;
    public String nick;
    public String version;
}

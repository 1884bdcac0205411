/*
 * Request holding msgId, mail and mailPassword; the caller sets msgId because it has no default.
 */
package com.belvitec.fiberhome.http.request;

public class Request002 extends Request{
    public String msgId;
    public String mail;
    public String mailPassword;
}

/*
 * Request holding msgId, mail, password, mobile and captcha; msgId has no preset value.
 */
package com.belvitec.fiberhome.http.request;

public class Request005 extends Request{
    public String msgId;
    public String mail;
    public String password;
    public String mobile;
    public String captcha;
}

/*
 * Request holding msgId, mobile and captcha; the caller must set msgId.
 */
package com.belvitec.fiberhome.http.request;

public class Request004 extends Request{
    public String msgId;
    public String mobile;
    public String captcha;
}

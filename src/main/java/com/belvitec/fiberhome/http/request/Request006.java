package com.belvitec.fiberhome.http.request;

/**
 * Request combining credentials with device and system details and push registration fields. msgId
 * has no default and must be set by the caller. pushType is 0 until it is assigned.
 */
public class Request006 extends Request{
    public String msgId;
    public String mail;
    public String mailPassword;
    public String captcha;
    public String mobile;
    public String password;
    public String device;
    public String system;
    public String version;
    public String systemType;
    public String registrationId;//极光cid
    public int pushType;//0极光，1华为
}

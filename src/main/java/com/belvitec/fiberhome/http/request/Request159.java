/*
 * Request subclass with userId, password, newMobile and captcha; msgId defaults to APP159.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 绑定新手机号
 *
 */
public class Request159 extends Request {
	public String msgId = "APP159";
	public String userId;
	public String password;
	public String newMobile;
	public String captcha;
}

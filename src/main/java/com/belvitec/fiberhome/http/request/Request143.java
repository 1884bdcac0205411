/*
 * Request subclass with oldPassword, password and mobile; msgId defaults to APP143.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 修改密码
 *
 *
 */
public class Request143 extends Request{
	public String msgId = "APP143";
	public String oldPassword;
	public String password;
	public String mobile;
}

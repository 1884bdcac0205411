/*
 * Request subclass with mobile and userId; msgId defaults to APP126.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 找回密码第一步
 *
 *
 */
public class Request126 extends Request{
	public String msgId = "APP126";
	public String mobile;
	public String userId;

}

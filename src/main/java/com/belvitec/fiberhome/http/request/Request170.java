/*
 * Request subclass with userId and email; msgId defaults to APP170.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 获取凭据信息
 *
 */
public class Request170 extends Request {
	public String msgId = "APP170";
	public String userId;
	public String email;
}

/*
 * Request subclass with mobile, email and companyId; msgId defaults to APP117.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 添加 邮箱/手机 信息
 *
 *
 */
public class Request117 extends Request {
	public String msgId = "APP117";
	public String mobile;
	public String email;
	public String companyId;
}

/*
 * Request subclass with userId and int userType and companyId, both zero until set; msgId defaults
 * to APP137.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 获取公司列表的接口
 *
 */
public class Request137 extends Request {
	public String msgId = "APP137";
	public int userType;
	public String userId;
	public int companyId;
}

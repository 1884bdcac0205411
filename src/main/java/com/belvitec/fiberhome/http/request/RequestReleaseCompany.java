/*
 * Request subclass with userId, an int companyId and a boolean flag that is false unless set;
 * msgId defaults to RELEASE_COMPANY.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 发布/取消
 *
 *
 */
public class RequestReleaseCompany extends Request {
	public String msgId = "RELEASE_COMPANY";
	public String userId;
	public int companyId;
	public boolean isFiberhome;
}

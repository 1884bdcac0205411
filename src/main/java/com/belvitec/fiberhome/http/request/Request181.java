/*
 * Request subclass with objectId and orgId; msgId defaults to APP181.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 获取部门下的所有人员
 *
 */
public class Request181 extends Request {
	public String msgId = "APP181";
	public String objectId;
	public String orgId;
}

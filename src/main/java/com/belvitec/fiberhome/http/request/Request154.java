/*
 * Request subclass with department, userId, an int index and a categoryId; msgId defaults to
 * APP154.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 按类别获取双平台信息接口
 *
 */
public class Request154 extends Request {
	public String msgId = "APP154";
	public String department;
	public String userId;
	public int index;
	public int categoryId;
}

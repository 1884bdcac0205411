/*
 * Request subclass with userId and groupId; msgId defaults to APP124.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 根据id获取群信息
 *
 *
 */
public class Request124 extends Request {
	public String msgId = "APP124";
	public String userId;
	public String groupId;
}

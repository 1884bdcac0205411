/*
 * Request subclass with department and userId; msgId defaults to APP153.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 获取所有机器人
 *
 */
public class Request153 extends Request {
	public String msgId = "APP153";
	public String department;
	public String userId;
}

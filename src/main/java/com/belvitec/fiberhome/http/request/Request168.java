/*
 * Request subclass that carries only callSid; msgId defaults to APP168.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 查询话单
 */
public class Request168 extends Request {
	public String msgId = "APP168";
	public String callSid;
}

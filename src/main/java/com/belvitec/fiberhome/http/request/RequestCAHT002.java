/*
 * Request subclass with one id string; msgId defaults to CAHT002 rather than an APP code.
 */
package com.belvitec.fiberhome.http.request;

public class RequestCAHT002 extends Request {
	public String msgId = "CAHT002";// 内聊服务号
	public String id;// IMEI号
}

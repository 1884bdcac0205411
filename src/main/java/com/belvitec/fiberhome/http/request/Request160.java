/*
 * Request subclass with userId, to and from strings, and the called party's id and name; msgId
 * defaults to APP160.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 获取拨号记录
 *
 */
public class Request160 extends Request {
	public String msgId = "APP160";
	public String userId;
	public String to;
	public String from;
	public String calledId;
	public String calledName;
}

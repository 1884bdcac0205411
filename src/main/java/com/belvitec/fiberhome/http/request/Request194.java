/*
 * Request subclass holding a string array of ids; msgId defaults to APP194.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 查看未储存号码
 *
 *
 */
public class Request194 extends Request {
	public String msgId = "APP194";
	public String[] ids;
}

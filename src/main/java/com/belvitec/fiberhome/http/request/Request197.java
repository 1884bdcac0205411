/*
 * Request subclass with a string array of ids and one description; msgId defaults to APP197.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 修改陌生人列表内号码描述
 *
 *
 */
public class Request197 extends Request {
	public String msgId = "APP197";
	public String[] ids;
	public String description;
}

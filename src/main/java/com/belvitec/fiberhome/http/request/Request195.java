/*
 * Request subclass with a string array of ids and a relation preset to a fixed string; msgId
 * defaults to APP195.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 查看陌生人列表内
 *
 *
 */
public class Request195 extends Request {
	public String msgId = "APP195";
	public String relation = "家人";
	public String[] ids;
}

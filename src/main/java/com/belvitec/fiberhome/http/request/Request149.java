/*
 * Same fields as Request148 without an explicit constructor; msgId defaults to APP149.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 按订阅人员动态
 *
 */
public class Request149 extends Request {
	public String msgId = "APP149";
	public String department;
	public String userId;
	public int index;


}

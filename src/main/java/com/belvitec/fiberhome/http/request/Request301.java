/*
 * Request subclass with name, tel, dept, email, txPic and userId; msgId is final and fixed at
 * APP301.
 */
package com.belvitec.fiberhome.http.request;

public class Request301 extends Request {
	public final String msgId = "APP301";
	public String name;
	public String tel;
	public String dept;
	public String email;
	public String txPic;
	public String userId;
}

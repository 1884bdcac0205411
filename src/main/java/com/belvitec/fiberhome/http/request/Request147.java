/*
 * Request subclass with department, userId and an int index; msgId defaults to APP147.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 按部门Id获取部门职员信息
 *
 */
public class Request147 extends Request {
	public String msgId = "APP147";
	public String department;
	public String userId;
	public int index;

	/**
	 * Does nothing but call super(); the msgId default is assigned after that call returns.
	 */
	public Request147() {
		super();
	}
}

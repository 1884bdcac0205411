/*
 * Same fields as Request147, department, userId and index, but msgId defaults to APP148.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 按人员Id获取人员详细信息
 *
 */
public class Request148 extends Request {
	public String msgId = "APP148";
	public String department;
	public String userId;
	public int index;

	/**
	 * Does nothing but call super(); the field defaults above are applied after it returns.
	 */
	public Request148() {
		super();
	}

}

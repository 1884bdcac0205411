/*
 * Request subclass with category id and type, department, userId, a lastDate string and an int
 * index; msgId defaults to APP150.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 按类别获取通知或公告
 *
 */
public class Request150 extends Request {
	public String msgId = "APP150";
	public int categoryId;
	public int categoryType;
	public String department;
	public String userId;
	public String lastDate;
	public int index;

	public Request150() {
		super();
	}
}

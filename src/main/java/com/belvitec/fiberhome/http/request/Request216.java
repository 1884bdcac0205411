/*
 * Request subclass with userId, activityId and department; msgId defaults to APP216.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 获取类型为86的数据接口
 *
 *
 */
public class Request216 extends Request {
	public String msgId = "APP216";
	public String userId;
	public String activityId;
	public String department;
}

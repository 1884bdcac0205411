/*
 * Has the objectId and orgId of Request181 plus userId, an int index and a categoryId; msgId
 * defaults to APP182.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 获取部门下结构化人员信息
 *
 */
public class Request182 extends Request {
	public String msgId = "APP182";
	public String objectId;
	public String orgId;
	public String userId;
	public int index;
	public int categoryId;
}

/*
 * Request subclass with userId, familyId, intro and relation; msgId defaults to APP134.
 */
package com.belvitec.fiberhome.http.request;

// 添加好友
public class Request134 extends Request{
	public String msgId = "APP134";
	public String userId;
	public String familyId;
	public String intro;
	public String relation;
}

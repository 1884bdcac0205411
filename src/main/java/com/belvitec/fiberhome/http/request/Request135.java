/*
 * Request subclass with userId, familyId and an isResult flag that is false unless set; msgId
 * defaults to APP135.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 添加好友
 *
 *
 */
public class Request135 extends Request{
	public String msgId = "APP135";
	public String userId;
	public String familyId;
	public boolean isResult;
}

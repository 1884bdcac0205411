/*
 * Request subclass with userId and an msgId that has no default, so msgId is null until set.
 */
package com.belvitec.fiberhome.http.request;

public class RequestUserId extends Request {
	public String userId;
	public String msgId;
}

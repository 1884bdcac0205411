/*
 * Request subclass with userId and condition; msgId has no default and stays null until set.
 */
package com.belvitec.fiberhome.http.request;

public class Request164 extends Request {
	public String msgId;
	public String userId;
	public String condition;

}

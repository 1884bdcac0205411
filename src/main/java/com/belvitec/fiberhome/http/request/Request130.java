/*
 * Request subclass holding a string array of ids; msgId defaults to APP130.
 */
package com.belvitec.fiberhome.http.request;

public class Request130 extends Request {
	public String msgId = "APP130";
	public String[] ids;
}

/*
 * Request subclass with contacterNo and userId; msgId defaults to APP165.
 */
package com.belvitec.fiberhome.http.request;

public class Request165 extends Request {
	public String msgId = "APP165";
	public String contacterNo;
	public String userId;
}

/*
 * Same shape as Request130, a string array of ids, but msgId defaults to APP131.
 */
package com.belvitec.fiberhome.http.request;

public class Request131 extends Request {
	public String msgId = "APP131";
	public String[] ids;
}

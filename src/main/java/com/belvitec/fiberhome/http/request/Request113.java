/*
 * Plain holder whose msgId defaults to APP113; it does not extend Request.
 */
package com.belvitec.fiberhome.http.request;

public class Request113 {
	public String msgId = "APP113";
	public String userId; //用户id
	public String noticeId; //通告Id
}

/*
 * Request subclass with userName, tel and email; final msgId fixed at APP302.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 分享APP
 *
 */
public class Request302 extends Request {
	public final String msgId = "APP302";
	public String userName;
	public String tel;
	public String email;
}

/*
 * Request subclass that carries only partyId; msgId defaults to APP173.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 取消巡检人
 *
 */
public class Request173 extends Request {
	public String msgId = "APP173";
	public String partyId;


}

/*
 * Request subclass that carries only branchId; msgId defaults to APP174.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 巡检接收到的通知
 *
 */
public class Request174 extends Request {
	public String msgId = "APP174";
	public String branchId;
}

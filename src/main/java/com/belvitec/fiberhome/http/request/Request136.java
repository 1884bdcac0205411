/*
 * Request subclass that carries only userId; msgId defaults to APP136.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 模糊查询好友
 *
 *
 */
public class Request136 extends Request {
	public String msgId = "APP136";
	public String userId;
}

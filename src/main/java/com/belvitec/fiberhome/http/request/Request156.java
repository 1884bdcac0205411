/*
 * Request subclass that carries only mobile; msgId defaults to APP156.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 电力信通注册信通
 *
 */
public class Request156 extends Request {
	public String msgId = "APP156";
	public String mobile;
}

/*
 * Request subclass that carries a single userId; msgId defaults to APP132.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 根据用户id获取其所有好友信息
 */
public class Request132 extends Request{
	public String msgId = "APP132";
	public String userId;
}

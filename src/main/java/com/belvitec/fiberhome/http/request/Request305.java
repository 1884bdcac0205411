/*
 * Request subclass whose only field of its own is a final msgId fixed at APP305.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 获取所有栏目菜单的接口
 */
public class Request305 extends Request{
	public final String msgId = "APP305";

}

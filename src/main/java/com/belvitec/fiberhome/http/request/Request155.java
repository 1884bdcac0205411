/*
 * Request subclass with a single int menuId, zero unless set; msgId defaults to APP155.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 获取推广商品
 *
 */
public class Request155 extends Request {
	public String msgId = "APP155";
	public int menuId;//菜单id
}

/*
 * Request subclass that carries userId; msgId defaults to GET_SHOP_ORDER_LIST.
 */
package com.belvitec.fiberhome.http.request;

public class RequestOrder extends Request {

	public String msgId = "GET_SHOP_ORDER_LIST";
	public String userId;
}

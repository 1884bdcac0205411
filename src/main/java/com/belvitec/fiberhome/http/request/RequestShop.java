/*
 * Request subclass with orgid and userId; msgId defaults to GET_SHOP_GOODS_LIST.
 */
package com.belvitec.fiberhome.http.request;

public class RequestShop extends Request {

	public String msgId = "GET_SHOP_GOODS_LIST";
	public String orgid;
	public String userId;
}

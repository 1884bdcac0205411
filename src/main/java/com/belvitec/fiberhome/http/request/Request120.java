/*
 * Request subclass holding a list of string ids; msgId defaults to APP120.
 */
package com.belvitec.fiberhome.http.request;

import java.util.List;

/**
 * 批量删除联系人分组
 *
 *
 */
public class Request120 extends Request{
	public String msgId = "APP120";
	public List<String> ids;
}

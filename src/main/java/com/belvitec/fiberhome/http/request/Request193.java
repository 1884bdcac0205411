/*
 * Request subclass holding a list of string ids; msgId defaults to APP193.
 */
package com.belvitec.fiberhome.http.request;

import java.util.List;

/**
 * 批量删除短信
 *
 *
 */
public class Request193 extends Request {
	public String msgId = "APP193";
	public List<String> ids;
}

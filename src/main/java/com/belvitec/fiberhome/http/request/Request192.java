/*
 * Same shape as Request119, string ids plus one relation, but msgId defaults to APP192.
 */
package com.belvitec.fiberhome.http.request;

import java.util.List;

/**
 * 批量更改分组
 *
 *
 */
public class Request192 extends Request {
	public String msgId = "APP192";
	public List<String> ids;
	public String relation;
}

/*
 * Request subclass pairing a list of string ids with one relation; msgId defaults to APP119.
 */
package com.belvitec.fiberhome.http.request;

import java.util.List;

/**
 * 重命名联系人分组
 *
 *
 */
public class Request119 extends Request{
	public String msgId = "APP119";
	public List<String> ids;
	public String relation;
}

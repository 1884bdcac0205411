/*
 * Request subclass with Long ids, an int type, and a creator id and name; msgId defaults to
 * APP133.
 */
package com.belvitec.fiberhome.http.request;

import java.util.List;

/**
 * 批量添加同事到联系人
 *
 *
 */
public class Request133 extends Request {
	public String msgId = "APP133";
	public List<Long> ids;
	public int type;
	public String createId;
	public String createName;
}

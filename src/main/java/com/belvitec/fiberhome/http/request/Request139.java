/*
 * Request subclass pairing userId with a list of mobile strings; msgId defaults to APP139.
 */
package com.belvitec.fiberhome.http.request;

import java.util.List;

/**
 * 批量保存同名联系人
 *
 *
 */
public class Request139 extends Request {
	public String msgId = "APP139";
	public String userId;
	public List<String> mobiles;
}

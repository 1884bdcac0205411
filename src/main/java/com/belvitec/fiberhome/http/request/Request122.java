/*
 * Request subclass with userId and a keyword; msgId defaults to APP122.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 模糊查询短信
 *
 *
 */
public class Request122 extends Request{
	public String msgId = "APP122";
	public String userId;
	public String keyword;
}

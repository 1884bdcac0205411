/*
 * Holds only msgId, which defaults to APP114; it does not extend Request.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 获取部门树
 */
public class Request114 {
	public String msgId = "APP114";
}

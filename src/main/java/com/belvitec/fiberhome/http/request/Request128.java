/*
 * Request subclass with mail and mailPassword strings; msgId defaults to APP128.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 上传邮箱信息
 *
 *
 */
public class Request128 extends Request{
	public String msgId = "APP128";
	public String mail;
	public String mailPassword;

}

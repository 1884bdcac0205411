/*
 * Request subclass that carries only a mobile value; msgId defaults to APP127.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 发送信息到手机或者邮箱找回密码
 *
 *
 */
public class Request127 extends Request{
	public String msgId = "APP127";
	public String mobile;

}

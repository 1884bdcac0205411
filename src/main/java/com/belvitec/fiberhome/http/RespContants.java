package com.belvitec.fiberhome.http;

/***
 * 存放响应码的类
 * 
 * 
 */
public class RespContants {
	//code=5 版本过低，需要升级...
	public static final int CODE_VERSION_LOW = 5;
	
	/**
	 * These values must match the codes in server responses, because the client compares against
	 * them.
	 */
	public static final int CODE_TOKEN_FAILED = 8; // TOKEN 失败
}

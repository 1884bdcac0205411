package com.belvitec.fiberhome.http.request;

// 获取绑定账号的状态
public class RequestCAHT001 {
	public String msgId = "CAHT001";// 内聊服务号
	public String id;// IMEI号
	public String uuid;
	/**
	 * isLogin defaults to false, and this class does not extend Request.
	 */
	public boolean isLogin;// 是否强制解绑（登录限制）

}

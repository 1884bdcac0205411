package com.belvitec.fiberhome.http.request;

// 绑定企信通账号
public class RequestCAHT000 {
	public String msgId = "CAHT000";// 内聊服务号
	public String id;// IMEI号
	public String username;// 用户名
	public String password;// 密码
	public String uuid;// uuid
}

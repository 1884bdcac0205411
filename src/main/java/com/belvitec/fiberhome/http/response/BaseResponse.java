package com.belvitec.fiberhome.http.response;

import java.io.Serializable;

/**
 * 所有接口返回的公共部分: code 为 0 表示成功, 其它值时 message 为提示信息
 */
public class BaseResponse implements Serializable {
	public int code;
	public String message;
}

package com.belvitec.fiberhome.http.response;

/**
 * 只有 code/message 的修改类操作的返回
 */
@SuppressWarnings("serial")
public class Response021 extends BaseResponse {
}

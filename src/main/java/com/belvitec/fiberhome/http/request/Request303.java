/*
 * Same six fields as Request301, but its final msgId is fixed at APP303 instead.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 修改个人信息
 *
 */
public class Request303 extends Request {
	public final String msgId = "APP303";
	public String name;
	public String tel;
	public String dept;
	public String email;
	public String txPic;
	public String userId;
}

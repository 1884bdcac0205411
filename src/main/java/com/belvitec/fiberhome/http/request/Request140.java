/*
 * Request subclass with userID, spelled with a capital ID, plus messageType and messageID; msgId
 * defaults to APP140.
 */
package com.belvitec.fiberhome.http.request;

/**
 * 根据消息id和userID获取图文消息
 *
 *
 */
public class Request140 extends Request {
	public String msgId = "APP140";
	public String userID;
	public String messageType;
	public String messageID;

}

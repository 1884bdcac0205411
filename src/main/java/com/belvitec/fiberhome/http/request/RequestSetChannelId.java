/*
 * Request subclass with userId and channelId; msgId defaults to SET_USER_CHANNELID.
 */
package com.belvitec.fiberhome.http.request;

public class RequestSetChannelId extends Request {
	public String msgId = "SET_USER_CHANNELID";
	public String userId;
	public String channelId;

}

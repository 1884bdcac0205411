/*
 * Response body for a long message. Its Chat inherits every field of Response078.Chat and adds
 * none.
 */
package com.belvitec.fiberhome.http.response;

/**
 * 长消息的完整内容
 */
@SuppressWarnings("serial")
public class LongMsgResponse extends BaseResponse {
	public ResultMap resultMap;

	public static class Chat extends Response078.Chat {
	}

	public static class ResultMap {
		public Chat chat;
	}
}

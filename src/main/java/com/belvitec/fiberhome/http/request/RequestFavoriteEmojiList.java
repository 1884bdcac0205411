/*
 * Request subclass that carries only userId; msgId defaults to FAVORITES_EMOJI_LIST.
 */
package com.belvitec.fiberhome.http.request;

// 获取自定义表情
public class RequestFavoriteEmojiList extends Request {
	public String msgId = "FAVORITES_EMOJI_LIST";
	public String userId;// 用户id
}

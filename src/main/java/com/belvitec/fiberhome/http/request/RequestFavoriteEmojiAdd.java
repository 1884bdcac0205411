/*
 * Request subclass with userId, emojiUrl, and an int width and height that are zero unless set;
 * msgId defaults to FAVORITES_EMOJI_ADD.
 */
package com.belvitec.fiberhome.http.request;

// 添加自定义表情
public class RequestFavoriteEmojiAdd extends Request {
	public String msgId = "FAVORITES_EMOJI_ADD";
	public String userId;// 用户id
	public String emojiUrl;// 表情Url
	public int width;
	public int height;
}

/*
 * Request subclass with title, an int type, userId, targetId and a Response078.Chat payload; msgId
 * defaults to FAVORITES_ADD.
 */
package com.belvitec.fiberhome.http.request;

import com.belvitec.fiberhome.http.response.Response078;

// 收藏添加接口
public class RequestFavoriteAdd extends Request {
	public String msgId = "FAVORITES_ADD";
	public String title;// 标题
	public int type;// 类型
	public String userId;// 用户id
	public String targetId;// 来源id
	public Response078.Chat chat;// 收藏内容

}

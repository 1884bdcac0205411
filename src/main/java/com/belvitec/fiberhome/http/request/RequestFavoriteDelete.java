/*
 * Request subclass with userId and one id; msgId defaults to FAVORITES_DELETE.
 */
package com.belvitec.fiberhome.http.request;

// 收藏删除接口
public class RequestFavoriteDelete extends Request {
	public String msgId = "FAVORITES_DELETE";
	public String userId;// 用户id
	public String id;// 收藏id
}

package com.belvitec.fiberhome.http.request;

// 获取收藏列表
public class RequestFavoriteList extends Request {
	public String msgId = "FAVORITES_LIST";
	public String userId;// 用户账号
	/**
	 * type is a String here, while RequestFavoriteAdd uses an int type.
	 */
	public String type;// 类型
	public String title;// 标题
	public int index;// 页数起始
	public int pagesize;// 每页条数
}

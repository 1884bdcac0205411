package com.belvitec.fiberhome.http.request;

import java.util.List;

// 收藏夹批量添加
public class RequestFavoriteBatchAdd extends Request {
	public String msgId = "FAVORITES_BATCH_ADD";
	public String userId;//  登录人userId
	public List<String> ids;// 收藏Ids
	/**
	 * The int defaults to 0 when unset, which is neither 1 nor 2.
	 */
	public int workbenchflag;//   判断工作台消息    是否实时传入   1  是   2 否
}

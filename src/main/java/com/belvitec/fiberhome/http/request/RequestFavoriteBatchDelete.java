/*
 * Request subclass with userId and a list of string ids; msgId defaults to FAVORITES_BATCH_DELETE.
 */
package com.belvitec.fiberhome.http.request;

import java.util.List;

// 批量收藏删除
public class RequestFavoriteBatchDelete extends Request {
	public String msgId = "FAVORITES_BATCH_DELETE";
	public String userId;// 用户id
	public List<String> ids;// 收藏id
}

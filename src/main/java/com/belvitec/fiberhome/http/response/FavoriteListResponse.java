/*
 * Response body for the favorites list. resultMap holds the FavoriteBean entries alongside the
 * inherited code and message.
 */
package com.belvitec.fiberhome.http.response;

import com.belvitec.fiberhome.moudle.me.favorite.FavoriteBean;

import java.util.List;

@SuppressWarnings("serial")
public class FavoriteListResponse extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public List<FavoriteBean> favorites;
	}
}

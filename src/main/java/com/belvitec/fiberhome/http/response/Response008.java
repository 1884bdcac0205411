/*
 * Response body for related news: a count and a list of NewInfo items.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

/**
 * 相关资讯
 */
@SuppressWarnings("serial")
public class Response008 extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public int count;
		public List<NewInfo> newsList;
	}
}

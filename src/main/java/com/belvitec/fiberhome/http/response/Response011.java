/*
 * Response body for news search. SearchInfo adds nothing to NewInfo, so results share every
 * NewInfo field.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

/**
 * 资讯搜索结果
 */
@SuppressWarnings("serial")
public class Response011 extends BaseResponse {
	public ResultMap1 resultMap;

	public static class ResultMap1 {
		public List<SearchInfo> newsList;
	}

	public static class SearchInfo extends NewInfo {
	}
}

/*
 * Response body for search hot words. Each HotWord carries only its name string.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

/**
 * 搜索热词
 */
@SuppressWarnings("serial")
public class Response012 extends BaseResponse {
	public ResultMap1 resultMap;

	public static class ResultMap1 {
		public List<HotWord> keywordList;
	}

	public static class HotWord {
		public String name;
	}
}

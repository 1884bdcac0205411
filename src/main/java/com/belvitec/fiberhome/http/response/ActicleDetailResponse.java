/*
 * Response body for one article's detail. resultMap wraps the article and a list of image URL
 * strings.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

/**
 * 杂志文章详情
 */
@SuppressWarnings("serial")
public class ActicleDetailResponse extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public Article article;
		public List<String> imagesUrl;
	}

	public static class Article {
		public String targetId;
		public String title;
		public String author;
		public String url;
		public int votecount;
		public int commentcount;
		public boolean isVote;

		/**
		 * Exposes isVote under the name getVote and returns the field unchanged.
		 */
		public boolean getVote() {
			return isVote;
		}
	}
}

/*
 * Response body for a magazine's catalog. Each Catalog entry is one article with a title, digest,
 * cover image and counters.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;
import java.util.Map;

/**
 * 杂志目录, catalogList 每项为 {栏目名: 该栏目的文章}
 */
@SuppressWarnings("serial")
public class MagazineCatalogResponse extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public List<Map<String, List<Catalog>>> catalogList;
	}

	public static class Catalog {
		public String id;
		public String title;
		public String digest;
		public String titleimage;
		/**
		 * viewcount is an int, but votecount and commentcount arrive as strings and need parsing
		 * before any arithmetic.
		 */
		public int viewcount;
		public String votecount;
		public String commentcount;
	}
}

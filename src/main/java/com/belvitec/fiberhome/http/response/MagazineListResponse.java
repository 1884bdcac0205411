/*
 * Response body listing magazines. Each Magazine adds column, name, digest, department, counters
 * and a new-issue flag to the id, issue number and cover it inherits from
 * HistoryMagazineResponse.Magazine.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

/**
 * 杂志列表(每个栏目的最新一期)
 */
@SuppressWarnings("serial")
public class MagazineListResponse extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public List<Magazine> magazineList;
	}

	public static class Magazine extends HistoryMagazineResponse.Magazine {
		public String columnid;
		public String name;
		public String digest;
		public String department;
		public int viewcount;
		public int votecount;
		public int commentcount;
		/**
		 * 1 为新一期
		 */
		public int isnew;
	}
}

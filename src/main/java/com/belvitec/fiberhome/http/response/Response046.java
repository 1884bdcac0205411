/*
 * Response body for exam statistics per department. avgScore arrives as a string while joinNum is
 * an int.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

/**
 * 考试各部门参与人数和平均分
 */
@SuppressWarnings("serial")
public class Response046 extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public List<Statistic> statistics;
	}

	public static class Statistic {
		/**
		 * 部门全称, 以 "-" 分隔各级
		 */
		public String department;
		public int joinNum;
		public String avgScore;
	}
}

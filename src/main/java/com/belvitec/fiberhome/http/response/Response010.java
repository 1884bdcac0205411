/*
 * Response body for a like action. resultMap carries the new total as an int.
 */
package com.belvitec.fiberhome.http.response;

/**
 * 点赞, 返回点赞后的总数
 */
@SuppressWarnings("serial")
public class Response010 extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public int voteCount;
	}
}

/*
 * Response body after posting a comment or reply. Both id and floor are ints.
 */
package com.belvitec.fiberhome.http.response;

/**
 * 发表评论/回复, 返回新评论的 id 和楼层
 */
@SuppressWarnings("serial")
public class Response039 extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public int id;
		public int floor;
	}
}

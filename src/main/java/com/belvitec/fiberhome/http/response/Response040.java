/*
 * Response body for a comment list. Each CommentList entry has its own image URLs and a replyList
 * of Reply entries. Response009 reuses CommentList for the comments shown with a news detail.
 */
package com.belvitec.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

/**
 * 评论列表
 */
@SuppressWarnings("serial")
public class Response040 extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public int count;
		public String currentDate;
		/**
		 * 是否以昵称显示
		 */
		public boolean isNick;
		public List<CommentList> objList;
	}

	/**
	 * CommentList and Reply are both Serializable, so a comment with its replies can be serialized
	 * as one object graph.
	 */
	public static class CommentList implements Serializable {
		public int id;
		public int targetId;
		public int userId;
		public String name;
		public String userpic;
		public String content;
		public String createDate;
		public int floor;
		public List<String> imageUrl;
		public List<Reply> replyList;
	}

	public static class Reply implements Serializable {
		public int id;
		public int targetId;
		public int userId;
		public String name;
		/**
		 * 被回复人
		 */
		public int replyId;
		public String replyName;
		public String content;
		public String createDate;
	}
}

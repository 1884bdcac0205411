/*
 * Reply with a group's details as in Response076, plus the isLuckyDraw and isAutoSign flags, a
 * type, and a Chat taken from Response078.
 */
package com.belvitec.fiberhome.http.response;

public class Response077 extends BaseResponse {
	public ResultMap resultMap;

	public class ResultMap {
		public boolean isLuckyDraw;
		public String joindate;
		public String[] groupImg;
		public String groupName;// 群名
		public int groupcount;
		// 群ID
		public long id;

		// 聊天ID
		public long chatid;
		// 群公告
		public String noticemsg;

		public boolean isAutoSign;

		public String createDate;
		public Response078.Chat chat;
		public int type;

	}

}

/*
 * Reply holding a count and a list of messages. Message.toString prints the ids, content, date and
 * sender, but leaves out senderid and isread.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

public class Response066 extends BaseResponse {
	public ResultMap1 resultMap;
	public class ResultMap1{
		public int count;
		public List<Message> messageList;
	}
	public static class Message{
		public String id;
		public String content;
		public String createdate;
		public String commenttypeid;
		public String targetid;
		public String sender;
		public String senderid;
		public boolean isread;
		@Override
		public String toString() {
			return "Message [id=" + id + ", content=" + content
					+ ", createdate=" + createdate + ", commenttypeid="
					+ commenttypeid + ", targetid=" + targetid + ", sender="
					+ sender + "]";
		}
		
	}
}

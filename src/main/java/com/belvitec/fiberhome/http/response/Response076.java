/*
 * Reply describing one chat group: its ids, notice, creation and join dates, image list and member
 * count.
 */
package com.belvitec.fiberhome.http.response;

public class Response076 extends BaseResponse {

	public ResultMap resultMap;

	public class ResultMap {
		public long id;
		public long chatid;
		public String noticemsg;
		public String createDate;
		public String groupName;
		public String joindate;
		public String[] groupImg;
		public int groupcount;
	}
}

/*
 * Response body for the activities the user joined. currentDate comes with the list, and each
 * entry's createDate, endTime and joinDate are also strings.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

/**
 * 我参加的活动
 */
@SuppressWarnings("serial")
public class Response020 extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public String currentDate;
		public List<ActivityInfo> objectList;
	}

	public static class ActivityInfo {
		public String id;
		public String title;
		public int type;
		public String createDate;
		public String endTime;
		public String joinDate;
		public int participant;
		public List<String> titleImage;
	}
}

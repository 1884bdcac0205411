/*
 * Response body listing feedback categories, each with an id, a name and a remark.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

/**
 * 意见反馈类型
 */
@SuppressWarnings("serial")
public class GetFeedbackType extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public List<Activity> activityList;
	}

	public static class Activity {
		public int id;
		public String name;
		public String remark;
		/**
		 * isSelected is a mutable flag on each entry that can be toggled to mark a choice.
		 */
		public boolean isSelected;
	}
}

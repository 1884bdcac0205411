/*
 * Models the JSON reply for an activity and its topics: each Topic carries its options, each with
 * a select count, and its answers, each with author and date. These classes only hold data;
 * Response053 reuses Answer.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

public class Response048 { 
	public int code;
	public String message;
	public ResultMap2 resultMap;
	public static class ResultMap2{
		public ActivityInfo activityInfo;
		public List<Topic> topicList;
		public String currentDate;
	}
	public static class ActivityInfo{
		public String name;
	}
	public static class Topic{
		public int id;
		public String title;
		public int type;
		public int index;
		public int total;
		public List<Option> optionList;
		public List<Answer> answerList;
	}
	public static class Option{
		public String content;
		public String per;
		public int selectCount;
		public int id;
	}
	public static class Answer{
		public int userid;
		public String commentdate;
		public String content;
		public String usernick;
	}
}

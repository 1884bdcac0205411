/*
 * Response body for an exam result. In each Topic, answer and useranswer hold option ids that
 * match Option.id within the same topic.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

/**
 * 考试结果: 总分和每道题的得分、正确答案、用户答案及解析
 */
@SuppressWarnings("serial")
public class Response045 extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public ActivityInfo activityInfo;
		public int score;
		/**
		 * 1 为考试已结束, 可看答案
		 */
		public int isEnd;
		public List<Topic> topiclist;

		public static class ActivityInfo {
			public String name;
		}
	}

	public static class Topic {
		/**
		 * id is a boxed Integer and can be null, while the int fields default to 0.
		 */
		public Integer id;
		public String title;
		/**
		 * 1 单选, 2 多选, 3 问答
		 */
		public int type;
		/**
		 * 本题满分
		 */
		public int topicScore;
		/**
		 * 用户得分, 0 为答错
		 */
		public int score;
		/**
		 * 正确答案和用户答案, 为选项 id 列表(以 "," 分隔)
		 */
		public String answer;
		/**
		 * Uses the same comma-separated id format as answer. For example, "3,5" names the options
		 * with ids 3 and 5.
		 */
		public String useranswer;
		/**
		 * 答案解析(html)
		 */
		public String anserParse;
		public List<Option> options;
	}

	public static class Option {
		public String id;
		public String content;
	}
}

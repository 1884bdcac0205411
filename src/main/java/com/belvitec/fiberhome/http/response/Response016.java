package com.belvitec.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

/**
 * 考试题目. 题目和选项与 model.Topic 相同, 另有本地记录的已答选项数 isAnswered;
 * optionList 的元素须是本类的 Option, 所以 Topic 不能继承 model.Topic(Gson 不允许子类重复声明同名字段)
 */
@SuppressWarnings("serial")
public class Response016 extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public ActivityInfo activityInfo;
		public List<Topic> topicList;

		public static class ActivityInfo {
			public String name;
		}
	}

	public static class Topic implements Serializable {
		public int id;
		public String title;
		/**
		 * 1 单选, 2 多选, 3 问答
		 */
		public int type;
		public List<Option> optionList;
		/**
		 * 已选中的选项数
		 */
		public int isAnswered;
	}

	public static class Option extends com.belvitec.fiberhome.model.Topic.Option {
	}
}

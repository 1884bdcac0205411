/*
 * Serializable data for one topic: an id, a title, an int type and a list of options. Option holds
 * each choice's content, counts, url, nick, selection flags and an isMine flag. Answer records a
 * reply as a topicId and optionId pair of strings, with a topicType and optional free content.
 */
package com.belvitec.fiberhome.model;

import java.io.Serializable;
import java.util.List;

public class Topic implements Serializable{
	public int id;
	public String title;
	public int type;
	public List<Option> optionList;

	public static class Option implements Serializable{
		public String content;
		public int id;
		public int selectCount;
		public String url;
		public String nick;
		public boolean isSelect;
		/**
		 * Both isSelect and isselect exist, as do selectCount and selectcount; each pair holds
		 * separate values.
		 */
		public boolean isselect;
		public int selectcount;
		public boolean isMine = false ;
		@Override
		public String toString() {
			// Only content, id, selectCount, url, isSelect and nick are printed; isselect,
			// selectcount and isMine are left out.
			return "Option [content=" + content + ", id=" + id
					+ ", selectCount=" + selectCount + ", url=" + url
					+ ", isSelect=" + isSelect + ", nick=" + nick + "]";
		}
		
	}

	public static class Answer implements Serializable {
		public String topicId;
		public String optionId;
		/**
		 * Stays 0 when the no-arg constructor is used and setTopicType is never called.
		 */
		public int topicType = 0;
		public String content;

		public String getTopicId() {
			return topicId;
		}

		public void setTopicId(String topicId) {
			this.topicId = topicId;
		}

		public String getOptionId() {
			return optionId;
		}

		public void setOptionId(String optionId) {
			this.optionId = optionId;
		}

		public int getTopicType() {
			return topicType;
		}

		public void setTopicType(int topicType) {
			this.topicType = topicType;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		@Override
		public String toString() {
			// content is not part of this text.
			return "Answer [topicId=" + topicId + ", optionId=" + optionId
					+ ", topicType=" + topicType +  "]";
		}

		public Answer() {

		}

		/**
		 * content stays null with this constructor; set it afterwards through setContent.
		 */
		public Answer(String topicId, String optionId, int topicType) {
			super();
			this.topicId = topicId;
			this.optionId = optionId;
			this.topicType = topicType;
		}
	}

}

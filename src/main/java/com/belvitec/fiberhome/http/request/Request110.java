/*
 * Carries a type code, a dataJson string and an msgId that has no default, so msgId stays null
 * until a caller sets it; the nested dataJson class is a Serializable bean of play and reading
 * timing values with getters and setters.
 */
package com.belvitec.fiberhome.http.request;

import java.io.Serializable;

public class Request110 extends Request {
	public int type;
	public String dataJson;
	public String msgId;

	/**
	 * Shares its simple name with the String field above; Java keeps field names and type names
	 * apart, so both exist side by side.
	 */
	public static class dataJson implements Serializable {
		public String newsId;//新闻ID
		public String userId;//用户ID
		public String playBeginTime;//播放时间
		public String playEndTime;//结束时间
		public String playTime;//播放时长
		public int networkType; // 网络类型
		public int totalTime;//阅读总时长
		/**
		 * Has no getter or setter, so it is read and written only as a public field.
		 */
		public int totalDuration;//视频总时长

		public int getTotalTime() {
			return totalTime;
		}

		public void setTotalTime(int totalTime) {
			this.totalTime = totalTime;
		}

		public String getNewsId() {
			return newsId;
		}

		public String getPlayBeginTime() {
			return playBeginTime;
		}

		public String getUserId() {
			return userId;
		}

		public String getPlayEndTime() {
			return playEndTime;
		}

		public String getPlayTime() {
			return playTime;
		}

		public int getNetworkType() {
			return networkType;
		}

		public void setNewsId(String newsId) {
			this.newsId = newsId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setPlayBeginTime(String playBeginTime) {
			this.playBeginTime = playBeginTime;
		}

		public void setPlayEndTime(String playEndTime) {
			this.playEndTime = playEndTime;
		}

		public void setPlayTime(String playTime) {
			this.playTime = playTime;
		}

		public void setNetworkType(int networkType) {
			this.networkType = networkType;
		}

		@Override
		public String toString() {
			// Lists six fields only; totalTime and totalDuration do not appear in the text.
			return "dataJson [newsId=" + newsId + ", userId=" + userId
					+ ", playBeginTime=" + playBeginTime + ", playEndTime="
					+ playEndTime + ", playTime=" + playTime + ", networkType="
					+ networkType + "]";
		}
	}
}

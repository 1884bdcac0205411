/*
 * Response describing an activity page: ActivityInfo, MyField definitions, News items, UserInfo
 * entries, topics, title images, and flags and counters such as isJoin, isVote and joincount. The
 * nested UserInfo compares by int userid, while News and Field only hold values.
 */
package com.belvitec.fiberhome.http.response;

import com.belvitec.fiberhome.model.ActivityInfo;
import com.belvitec.fiberhome.model.Topic;

import java.io.Serializable;
import java.util.List;

public class Response216 extends BaseResponse
{

	public ResultMap resultMap;

	public static class ResultMap
	{
		/**
		 * Element type is MyField nested in the package-level ResultMap class, not the Field class
		 * declared below.
		 */
		public List<com.belvitec.fiberhome.http.response.ResultMap.MyField> fieldList;
		public ActivityInfo activityInfo;
		public List<News> newsList;
		public List<UserInfo> userInfos;
		public boolean hasOrder;
		public String lotteryUrl;
		public String reason;
		public boolean isJoin;
		public boolean isCan;
		public String currentDate;
		public int joincount;// 参与人数
		public String btnName;
		public List<Topic> topicList;
		public String favoritesId;
		public boolean isVote;
		public boolean isNew;
		public List<String> titleImage;
		public int count;
		public boolean orderlist;
	}

	public static class UserInfo
	{
		public String txpic;
		public int userid;
		public String name;
		
		/**
		 * Equal when the other object is a UserInfo with the same int userid. Name and txpic are
		 * ignored, so two entries with userid 5 but different names match.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (o != null && o instanceof UserInfo)
			{
				UserInfo userInfoTemp = (UserInfo) o;
				if (userid == userInfoTemp.userid)
				{
					return true;
				}
			}
			return false;
		}
	}

	public static class Field implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public String type;
		public String name;
		public String length;
	}

	public static class News
	{
		public int categoryid;
		public String source;
		public String titleimage;
		public int votecount;
		public String content;
		public String attach;
		public boolean iscomment;
		public String createdate;
		public int type;
		public int pviews;
		public String title;
		public boolean isview;
		public int id;
		public String digest;
		public boolean isatlas;
		public int commentnum;
		public int layout;
	}
	
}

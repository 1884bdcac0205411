/*
 * Shared Serializable item for news and activity lists, and also for the column title rows of a
 * topic page. Several fields come in pairs that differ only in letter case or type, such as
 * createDate and createdate, isLive and islive, or voteCount and votecount. Each field of a pair
 * maps to its own key, so only the one matching the response's key gets filled. position and count
 * are used only by title rows.
 */
package com.belvitec.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

/**
 * 资讯/活动条目(首页列表、专题、相关资讯、搜索结果等共用)
 */
@SuppressWarnings("serial")
public class NewInfo implements Serializable {
	public String id;
	public String title;
	public String digest;
	public String content;
	public String source;
	public String address;
	public String orgid;
	public String categoryId;
	public String categoryName;
	public String createDate;
	public String createdate;
	public String updateTime;
	public String endTime;
	public String titleimage;
	public List<String> titleImage;
	public List<String> attachList;
	public String videoUrl;
	/**
	 * 视频时长
	 */
	public String timeLong;
	/**
	 * 1 资讯, 2 活动, 3 服务
	 */
	public int objectType;
	public int type;
	/**
	 * 列表样式: 1 普通, 2 大图, 3 三小图, 6 纯文字
	 */
	public int layout;
	public int pviews;
	public int participant;
	public int commentCount;
	public int commentNum;
	public int voteCount;
	public String votecount;
	public boolean isAtlas;
	public boolean isComment;
	public String iscomment;
	public boolean isLive;
	public boolean islive;
	public boolean isView;
	public boolean isVote;
	public boolean isshare;
	public boolean isinnershare;

	/**
	 * 专题中栏目标题项: 第 position 个栏目, 共 count 个
	 */
	public int position;
	public int count;

	public NewInfo() {
	}

	/**
	 * Builds a title row that carries only a title, layout, type and its place among the topic's
	 * columns. Every other field keeps its default: null, 0 or false.
	 */
	public NewInfo(String title, int layout, int type, int position, int count) {
		this.title = title;
		this.layout = layout;
		this.type = type;
		this.position = position;
		this.count = count;
	}
}

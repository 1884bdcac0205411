/*
 * Serializable share payload. Title, text, link and image URL are reached through getters and
 * setters, and the public quanziModel carries the separate 圈子 message content. Both parts sit in
 * the same object, so a caller fills whichever part the target needs.
 */
package com.belvitec.fiberhome.model;

import java.io.Serializable;

/**
 * 分享内容:分享到第三方平台的标题、文字、链接、图片,以及分享到圈子的内容
 */
public class ShareModel implements Serializable {
	private String title;
	private String text;
	private String url;
	private String imageUrl;
	/** 分享到圈子时的消息内容 */
	public QuanziShareModel quanziModel;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * 分享到圈子的链接消息(以json保存为聊天内容)
	 */
	public static class QuanziShareModel implements Serializable {
		public String id;
		/** 分享对象类型:1资讯 2活动 */
		public int targetType;
		public int targetSubType;
		public String targetId;
		public String targetCategory;
		public String columnid;
		public String title;
		public String digest;
		public String imageUrl;
		public String url;
		public String detailurl;
		public boolean isAtlas;
		public boolean canshare;
	}
}

/*
 * Response body for a news detail. It holds the NewInfo itself, its attachments and images, an
 * optional opinion poll, vote and favorite state, and its comments in objList.
 */
package com.belvitec.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

/**
 * 资讯详情
 */
@SuppressWarnings("serial")
public class Response009 extends BaseResponse {
	public ResultMap1 resultMap;

	public static class ResultMap1 {
		public NewInfo newsInfo;
		public List<AttachList> attachList;
		public List<String> imagesUrl;
		public List<String> titleImage;
		public Opinion opinion;
		public boolean isOpinion;
		public boolean isVote;
		public boolean isNew;
		public boolean isNick;
		public String favoritesId;
		public String currentDate;
		/**
		 * 评论数及评论(评论列表接口的结果也放在这里)
		 */
		public int count;
		public List<Response040.CommentList> objList;
	}

	/**
	 * 附件: 图集的图片, 或视频资讯的视频(type "2")和封面(type "1")
	 */
	public static class AttachList implements Serializable {
		public String url;
		public String descrip;
		public String type;
		public int width;
		public int height;

		public AttachList() {
		}

		/**
		 * Builds an attachment from a URL only. descrip and type stay null, and width and height
		 * stay 0.
		 */
		public AttachList(String url) {
			this.url = url;
		}
	}

	/**
	 * 观点 PK: 红方/绿方
	 */
	public static class Opinion {
		public String id;
		public String redopinion;
		public String greenopinion;
		public int rednum;
		public int greennum;
	}
}

/*
 * Response body for home banner entries, each with an id, type codes, an atlas flag and image
 * URLs.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

/**
 * 首页轮播图
 */
@SuppressWarnings("serial")
public class Response007 extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public List<BannerInfo> newsList;
	}

	public static class BannerInfo {
		public int id;
		/**
		 * 1 资讯, 2 活动, 3 服务
		 */
		public int objectType;
		public int type;
		public boolean isAtlas;
		public List<String> titleImage;

		/**
		 * Two banners are equal when id, objectType, type, isAtlas and the image list all match. A
		 * null image list equals only another null list.
		 */
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof BannerInfo))
				return false;
			BannerInfo b = (BannerInfo) o;
			return id == b.id && objectType == b.objectType && type == b.type && isAtlas == b.isAtlas
					&& (titleImage == null ? b.titleImage == null : titleImage.equals(b.titleImage));
		}

		/**
		 * Hashes only id and objectType, a subset of what equals compares, so equal banners still
		 * share a hash. For example, id 5 with objectType 2 gives 5*31+2 = 157.
		 */
		@Override
		public int hashCode() {
			return id * 31 + objectType;
		}
	}
}

/*
 * Reply for a page of attachments and column news. attachList holds described images, objList
 * groups news items under column titles, and titleImage holds plain strings. Images and ObjList
 * implement Serializable, while ResultMap is a non-static inner class that does not.
 */
package com.belvitec.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class Response070 extends BaseResponse {
	public ResultMap resultMap;

	public class ResultMap {
		public String currentDate;
		public int attachCount;
		public List<Images> attachList;
		public List<ObjList> objList;
		public int imageType;
		public List<String> titleImage;
	}

	public static class Images implements Serializable{
		public String descrip;
		public String name;
		public String url;
	}
	
	public static class ObjList implements Serializable{
		public String title;                //栏目标题
		public List<NewInfo> newsList;     //单个栏目新闻列表
		@Override
		public String toString() {
			return "ObjList [title=" + title + ", newsList=" + newsList + "]";
		}
	}
}

/*
 * Serializable result with a currentDate, titleImage strings and Banner items (title and int id).
 * It also holds Response070.Images attachments with a separate attachCount, and an int imageType.
 */
package com.belvitec.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class Response181 extends BaseResponse
{
	public Result resultMap;
	public static class Result implements Serializable
	{
		public String currentDate;
		public List<String> titleImage;
		public List<Banner> objList;
		public List<Response070.Images> attachList;
		public int attachCount;
		public int imageType;
	}
	public static class Banner implements Serializable
	{
		public String title;
		public int id;
	}
}

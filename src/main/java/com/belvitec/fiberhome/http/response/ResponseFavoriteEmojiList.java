/*
 * Response listing favorite Entity records: targetid, id, createdate, userid and emojiurl strings,
 * int width and height, and an int type.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

public class ResponseFavoriteEmojiList extends BaseResponse
{
	public ResultMap resultMap;
	
	public static class ResultMap
	{
		public List<Entity> favorites;
	}
	
	public static class Entity
	{
		public String targetid;
		public String id;
		public String createdate;
		public String userid;
		public int width;
		public int height;
		public String emojiurl;
		public int type;
	}
}

/*
 * Response whose result is just an id string.
 */
package com.belvitec.fiberhome.http.response;

public class ResponseFavoriteEmojiAdd extends BaseResponse
{
	public ResultMap resultMap;
	
	public static class ResultMap
	{
		public String id;
	}
}

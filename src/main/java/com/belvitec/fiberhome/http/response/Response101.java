/*
 * Result carrying an activityId, a list of Response016.Topic, and its own message and code
 * strings, apart from the inherited ones.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

public class Response101 extends BaseResponse
{
	public ResultMap1 resultMap;

	public static class ResultMap1
	{
		public String activityId;

		public List<Response016.Topic> topicList;

		public String message;
		
		public String code;
	}
}

/*
 * Plain response with code, message and a ResultMap of txpic, createdate and groupId strings.
 */
package com.belvitec.fiberhome.http.response;

public class Response096
{
	public int code;
	public String message;
	public ResultMap resultMap;

	public static class ResultMap
	{
		public String txpic;
		public String createdate;
		public String groupId;
	}
}

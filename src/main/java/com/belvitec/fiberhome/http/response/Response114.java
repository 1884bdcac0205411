/*
 * Plain response whose result is a single sysDateTime string.
 */
package com.belvitec.fiberhome.http.response;

public class Response114
{

	public int code;

	public String message;

	public ResultMap resultMap;

	public static class ResultMap
	{
		public String sysDateTime;
	}
}

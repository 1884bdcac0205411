/*
 * Response whose ResultMap has no fields, so only code and message carry data.
 */
package com.belvitec.fiberhome.http.response;

public class Response100
{
	public int code;

	public String message;

	public ResultMap resultMap;

	public static class ResultMap
	{

	}
}

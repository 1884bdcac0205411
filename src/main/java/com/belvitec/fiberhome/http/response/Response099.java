/*
 * Plain response whose only result field is a phone string.
 */
package com.belvitec.fiberhome.http.response;

public class Response099
{
	public int code;

	public String message;

	public ResultMap resultMap;

	public static class ResultMap
	{
		public String phone;
	}
}

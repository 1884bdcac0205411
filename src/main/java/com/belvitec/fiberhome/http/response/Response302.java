/*
 * Response whose result holds an int status and dept and sArea strings.
 */
package com.belvitec.fiberhome.http.response;

public class Response302 extends BaseResponse
{

	public ResultMap resultMap;

	public static class ResultMap
	{
		public int status;
		public String dept;
		public String sArea;
	}
}

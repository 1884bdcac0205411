/*
 * Response whose result is a single int status.
 */
package com.belvitec.fiberhome.http.response;

public class Response127 extends BaseResponse
{

	public ResultMap resultMap;

	public static class ResultMap
	{
		public int status;
	}
}

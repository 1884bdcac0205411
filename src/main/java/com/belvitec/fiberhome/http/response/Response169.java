/*
 * Response whose result is a long freeTime and a fixedNum string.
 */
package com.belvitec.fiberhome.http.response;

public class Response169 extends BaseResponse
{

	public ResultMap resultMap;
	
	public static class ResultMap
	{
		public long freeTime;
		
		public String fixedNum;
	}
}

/*
 * Response whose result holds maxCallTime and callSid, both as strings.
 */
package com.belvitec.fiberhome.http.response;

public class Response160 extends BaseResponse
{
	
	public ResultMap resultMap;
	
	public static class ResultMap
	{
		public String maxCallTime;
		
		public String callSid;
	}
}

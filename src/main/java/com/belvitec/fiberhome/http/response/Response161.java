/*
 * Response wrapping one LeftTime record: userid, name, id and mobile strings plus a long lefttime.
 */
package com.belvitec.fiberhome.http.response;

public class Response161 extends BaseResponse
{

	public ResultMap resultMap;
	
	public static class ResultMap
	{
		public LeftTime record;
	}
	
	public static class LeftTime
	{
		public String userid;
		
		public String name;
		
		public String id;
		
		public String mobile;
		
		public long lefttime;
	}
}

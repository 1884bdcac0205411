/*
 * Response listing CallDetail entries: statusdes, type, datestr, timestr and callsid strings and
 * an int duration.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

public class Response165 extends BaseResponse
{

	public ResultMap resultMap;
	
	public static class ResultMap
	{
		public List<CallDetail> objList;
	}
	
	public static class CallDetail
	{
		public String statusdes;
		
		public String type;
		
		public String datestr;
		
		public String timestr;
		
		public int duration;
		
		public String callsid;
	}
}

/*
 * Response listing CallRecord entries with name, datecreated, mobile, txpic and contacterid
 * strings and two int counters, num and missednum.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

public class Response164 extends BaseResponse
{

	public ResultMap resultMap;
	
	public static class ResultMap
	{
		public List<CallRecord> objList;
	}
	
	public static class CallRecord
	{
		public String name;
		
		public String datecreated;
		
		public int num;
		
		public String mobile;
		
		public String txpic;
		
		public String contacterid;
		
		public int missednum;
	}
}

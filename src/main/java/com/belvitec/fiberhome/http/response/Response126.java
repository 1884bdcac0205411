/*
 * Plain response describing a user: isexist and sex flags, int type and state, and name, userid
 * and txpic strings.
 */
package com.belvitec.fiberhome.http.response;

public class Response126
{

	public int code;

	public String message;

	public ResultMap resultMap;

	public static class ResultMap
	{
		public boolean isexist;
		
		public int type;
		
		public boolean sex;
		
		public String name;
		
		public String userid;
		
		public String txpic;
		
		public int state;
	}
	
}

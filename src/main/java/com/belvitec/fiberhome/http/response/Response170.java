/*
 * Response wrapping one PartyInfo object: party and branch ids and names, and membership details
 * such as joindate, userno, position and orgname. It also holds an int state, an ispay flag and a
 * name.
 */
package com.belvitec.fiberhome.http.response;

public class Response170 extends BaseResponse
{

	public ResultMap resultMap;
	
	public static class ResultMap
	{
		public PartyInfo obj;
	}
	
	public static class PartyInfo
	{
		public String createdate;
		public String partyid;
		public String partyname;
		public String branchid;
		public String branchname;
		public int state;
		public String joindate;
		public String userid;
		public String id;		
		public String userno;	
		public String position;
		public String orgname;	
		public boolean ispay;
		public String name;
	}
}

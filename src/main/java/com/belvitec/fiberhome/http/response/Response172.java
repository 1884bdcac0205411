/*
 * Response listing PartyBranchInfo entries, each a branch name and branchid.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

public class Response172 extends BaseResponse
{

	public ResultMap resultMap;
	
	public static class ResultMap
	{
		public List<PartyBranchInfo> obj;
	}
	
	public static class PartyBranchInfo
	{
		public String name;
		public String branchid;
	}
}

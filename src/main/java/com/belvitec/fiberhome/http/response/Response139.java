/*
 * Response with three lists: RegisteredFriendNode entries, RegisteredNode entries, and plain
 * strings in noRegisterList.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

public class Response139 extends BaseResponse
{

	public ResultMap resultMap;

	public static class ResultMap
	{
		public List<RegisteredFriendNode> friendList;
		
		public List<RegisteredNode> registerList;
		
		public List<String> noRegisterList;
	}
	
	/**
	 * Adds only an int type to the name, dept, id, txpic and mobile fields inherited from
	 * RegisteredNode.
	 */
	public static class RegisteredFriendNode extends RegisteredNode
	{
		public int type;
	}

	public static class RegisteredNode
	{
		public String name;
		
		public String dept ;
		
		public String id ;
		
		public String txpic ;
		
		public String mobile ;
	}
}

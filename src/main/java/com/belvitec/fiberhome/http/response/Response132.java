/*
 * Response with a list of Serializable FriendNode entries, each holding an int listtype and the
 * strings relation, name, dept, id, txpic, mobile and firstchar. There is no equals override, so
 * they compare by identity.
 */
package com.belvitec.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class Response132 extends BaseResponse
{

	public ResultMap resultMap;

	public static class ResultMap
	{
		public List<FriendNode> objList;
	}

	public static class FriendNode implements Serializable
	{
		public String relation;

		public String name;

		public String dept;

		public int listtype;

		public String id;

		public String txpic;

		public String mobile;

		public String firstchar;
	}
}

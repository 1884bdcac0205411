/*
 * Response holding two lists: Contact entries (name, firstchar, id, txpic, relation and
 * relationtype, dept, mobile) and Box entries (id, nick, version, userid, mac, name, createdate).
 */
package com.belvitec.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class Response122 extends BaseResponse
{

	public ResultMap resultMap;

	public static class ResultMap
	{
		public List<Contact> objList;
		public List<Box> caseList;
	}

	public static class Contact implements Serializable
	{
		public static final int TYPE_FAMILY = 1;

		public static final int TYPE_FRIEND = 2;

		public String name;

		public String firstchar;

		public long id;

		public String txpic;

		public String relation;

		public int relationtype;

		public String dept;

		public String mobile;
		
		/**
		 * Delegates to Object.equals, so two Contact objects are equal only when they are the same
		 * instance, even if their ids match.
		 */
		@Override
		public boolean equals(Object o) 
		{
		    return super.equals(o);
		}
		
	}

	public static class Box implements Serializable
	{
		public long id;

		public String nick;

		public String version;

		public String userid;

		public String mac;

		public String name;

		public String createdate;
		
		/**
		 * Also Object.equals: Box objects compare by identity, not by id or mac.
		 */
		@Override
		public boolean equals(Object o) 
		{
		    return super.equals(o);
		}
	}

}

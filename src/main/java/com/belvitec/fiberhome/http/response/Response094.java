/*
 * Standalone response with its own code and message, whose Serializable ResultMap describes a
 * relation to a user: isFriend and isFamily flags, UserInfo, groupId, relation and desp.
 */
package com.belvitec.fiberhome.http.response;

import java.io.Serializable;

public class Response094
{

	public int code;

	public String message;

	public ResultMap resultMap;

	public static class ResultMap implements Serializable
	{
		public boolean isFriend;

		public UserInfo user;

		public String createdate;

		public String groupId;

		public String relation;

		public String desp;

		public boolean isFamily;

	}
}

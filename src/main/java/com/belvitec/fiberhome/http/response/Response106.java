/*
 * Plain response with a list of ObjList records, each holding remark, point and createdate strings
 * and an int id.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

public class Response106
{
	public int code;
	public String message;
	public ResultMap resultMap;

	public static class ResultMap
	{
		public List<ObjList> objList;
	}

	public static class ObjList
	{
		public String remark;

		public String point;

		public String createdate;

		public int id;
	}
}

/*
 * Standalone response with its own code and message and a list of ObjList rows: activityid,
 * goodname, imgurl, int orderid, statedesc and detailurl.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

public class ResponseOrder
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
		public String activityid;
		public String goodname;
		public String imgurl;
		public int orderid;
		public String statedesc;
		public String detailurl;
	}
}

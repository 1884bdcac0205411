/*
 * Plain response returning two lists: FilterInfo items (name, type, id) and MenuInfo items (id,
 * type, name, icon, url, msgid and an isget flag).
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

public class Response146
{

	public int code;

	public String message;

	public ResultMap resultMap;

	public static class ResultMap
	{
		public List<FilterInfo> filterList;
		public List<MenuInfo> menuList;
	}

	public static class FilterInfo
	{
		public String name;
		public int type;
		public int id;
	}

	public static class MenuInfo
	{
		public int id;
		public int type;
		public String name;
		public String icon;
		public String url;
		public String msgid;
		public boolean isget;
	}
}

/*
 * Response with a currentDate string and a list of Category groups, each with an id, a name,
 * NewInfo objects and an isMore flag.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

public class Response153 extends BaseResponse
{

	public ResultMap resultMap;

	public static class ResultMap
	{
		public String currentDate;

		public List<Category> categoryList;
	}

	public static class Category
	{
		public int id;

		public String name;

		public List<NewInfo> objectList;

		public boolean isMore;
	}
}

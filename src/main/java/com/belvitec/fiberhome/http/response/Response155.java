/*
 * Response listing CategoryItem entries, each an int id, an int type and a name.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

public class Response155 extends BaseResponse
{

	public ResultMap resultMap;

	public static class ResultMap
	{
		public List<CategoryItem> categoryList;
	}
	
	public static class CategoryItem
	{
		public int id;
		
		public int type;
		
		public String name;
	}
}

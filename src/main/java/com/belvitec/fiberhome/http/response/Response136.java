/*
 * Response grouping Response123.Company entries into three lists: myCompanyList, familyCompanyList
 * and phoneCompanyList. Each element compares by its company id.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

public class Response136 extends BaseResponse
{

	public ResultMap resultMap;

	public static class ResultMap
	{
		public List<Response123.Company> myCompanyList;

		public List<Response123.Company> familyCompanyList;
		
		public List<Response123.Company> phoneCompanyList;
	}

}

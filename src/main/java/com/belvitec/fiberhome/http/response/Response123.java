/*
 * Response listing Company entries (id, name, usertype, email), which compare by id alone.
 */
package com.belvitec.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class Response123 extends BaseResponse
{

	public ResultMap resultMap;

	public static class ResultMap
	{
		public List<Company> companyList;
	}

	public static class Company implements Serializable
	{
		public int id;

		public String name;

		public int usertype;

		public String email;
		
		/**
		 * Equality rests only on the int id: null or a non-Company gives false, and the same
		 * instance gives true. For example, two companies with id 7 but different names are equal.
		 * Response136 groups these objects into three lists.
		 */
		@Override
		public boolean equals(Object o) 
		{
		    if (o == null)
		        return false;        
		    if (o == this)
		        return true;        
		    if (!(o instanceof Company))
		        return false;        
		    Company company = (Company)o;    
		    return (company.id == id);
		}
		
		
	}
}

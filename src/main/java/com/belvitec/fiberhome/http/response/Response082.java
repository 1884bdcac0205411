/*
 * Response whose Serializable ResultMap1 carries a list of Response078.Chat items plus an int
 * count, both classes with version id 1.
 */
package com.belvitec.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class Response082 extends BaseResponse
{
	private static final long serialVersionUID = 1L;
	
    public ResultMap1 resultMap;
    
    public static class ResultMap1 implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public List<Response078.Chat> objList;
		public int count;
	}
}

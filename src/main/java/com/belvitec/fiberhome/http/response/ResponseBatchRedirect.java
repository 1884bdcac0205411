/*
 * Response whose obj list reuses Response083.ResultMap1, the chat file record type.
 */
package com.belvitec.fiberhome.http.response;

import java.util.List;

public class ResponseBatchRedirect extends BaseResponse
{
	public ResultMap resultMap;

	public static class ResultMap
	{
		public List<Response083.ResultMap1> obj;
	}
}

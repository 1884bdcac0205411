/*
 * Serializable result pairing a currentDate string with a list of NewInfo objects.
 */
package com.belvitec.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class Response182 extends BaseResponse
{
	public Result resultMap;
	public static class Result implements Serializable
	{
		public String currentDate;
		public List<NewInfo> objList;
	}
}

/*
 * Response whose ResultMap holds a status string; statusOffline names the "Offline" value that
 * status can be checked against.
 */
package com.belvitec.fiberhome.http.response;

public class Response105
{
	public static final String statusOffline = "Offline";

	public int code;

	public String message;

	public ResultMap resultMap;

	public  static class ResultMap
	{
		public String status;
	}
}

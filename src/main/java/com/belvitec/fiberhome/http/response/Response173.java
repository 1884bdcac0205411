/*
 * Response whose result is seven strings, one per role field from commissioner through youth.
 */
package com.belvitec.fiberhome.http.response;

public class Response173 extends BaseResponse
{
	
	public ResultMap resultMap;

	public static class ResultMap
	{
	    public String commissioner;
	    public String publicity;
	    public String secret;
	    public String inspection;
	    public String secretary;
	    public String deputy;
	    public String youth;
	}
}

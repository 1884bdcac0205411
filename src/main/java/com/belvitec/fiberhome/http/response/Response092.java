/*
 * Serializable result holding a chat's noticemsg, its chatid and a createdate string, with version
 * id 1.
 */
package com.belvitec.fiberhome.http.response;

import java.io.Serializable;

public class Response092 extends BaseResponse
{
    private static final long serialVersionUID = 1L;
    
    public ResultMap1 resultMap;
    
    public static class ResultMap1 implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public String noticemsg;
		public long chatid;
		public String createdate;
	}
}

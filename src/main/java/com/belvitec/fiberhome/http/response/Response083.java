/*
 * Serializable record for one chat file: id, fileurl, chatid, createdate as text, createms as a
 * long, and prevChatId. ResponseBatchRedirect reuses ResultMap1 as its list element.
 */
package com.belvitec.fiberhome.http.response;

import java.io.Serializable;

public class Response083 extends BaseResponse
{
	private static final long serialVersionUID = 1L;
	
    public ResultMap1 resultMap;
    
    public static class ResultMap1 implements Serializable
	{
		private static final long serialVersionUID = 1L;
		
		public long id;

        public String fileurl;

        public long chatid;

        public String createdate;
        
        public long createms;

        public long prevChatId;
	}
}

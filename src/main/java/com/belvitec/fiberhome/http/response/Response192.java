/*
 * Response whose result is a single int type.
 */
package com.belvitec.fiberhome.http.response;

public class Response192 extends BaseResponse
{
    public ResultMap resultMap;
    
    public static class ResultMap
    {
        public int type;
    }
}

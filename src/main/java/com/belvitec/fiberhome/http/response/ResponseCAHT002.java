/*
 * Response whose result is a single int statu.
 */
package com.belvitec.fiberhome.http.response;

public class ResponseCAHT002 extends BaseResponse
{
    public ResultMap1 resultMap;

    /**
     * Prints code, message and resultMap, the last through ResultMap1's default Object.toString.
     */
    @Override
    public String toString()
    {
        return "ResponseCommon [code=" + code + ", message=" + message + ", resultMap=" + resultMap + "]";
    }
    
    public static class ResultMap1
    {
    	public int statu;
    }
}

/*
 * Response listing Serializable Box entries with the same seven fields as Response122.Box. Both
 * classes compare by identity, one by inheritance and the other through its super.equals call.
 */
package com.belvitec.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class Response191 extends BaseResponse
{
    public ResultMap resultMap;
    
    public static class ResultMap
    {
        public List<Box> caseList;
    }
    
    public static class Box implements Serializable
    {
        public long id;
        public String nick;
        public String version;
        public String userid;
        public String mac;
        public String name;
        public String createdate;
    }
}

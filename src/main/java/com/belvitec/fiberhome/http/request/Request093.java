/*
 * Request with caller-set msgId, a userId and a list of String ids.
 */
package com.belvitec.fiberhome.http.request;

import java.util.List;

public class Request093 extends Request{
    public  String msgId ;
    //  生成用户路径
    public String userId;
    public List<String> ids;//组ID

}

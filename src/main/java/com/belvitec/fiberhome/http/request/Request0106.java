/*
 * Paged request with msgId unset and pagesize defaulting to 20. index defaults to 0 if not
 * assigned.
 */
package com.belvitec.fiberhome.http.request;

public class Request0106 extends Request{
    public String msgId;
    public int pagesize = 20;//每页条数
    public String userId;
    public int index;//第n页

}

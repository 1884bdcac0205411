/*
 * Request holding caller-set msgId, userId and groupId strings.
 */
package com.belvitec.fiberhome.http.request;

public class Request095 extends Request{
    public   String msgId ;

    public String userId;
    public String groupId;

}

/*
 * Request subclass with fixed message ID APP070 plus three string identifier fields.
 */
package com.belvitec.fiberhome.http.request;

public class Request070 extends Request{
    public String msgId = "APP070";
    public String userId;
    public String objectId;//网络圈ID
    public String orgId;//用户所在网络圈(网络圈ID)
}

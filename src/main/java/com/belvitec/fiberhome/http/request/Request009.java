/*
 * Request whose msgId the caller sets, with several String ids and an int opinion that starts at
 * 0.
 */
package com.belvitec.fiberhome.http.request;

public class Request009 extends Request{
    public String msgId;
    public String userId;
    public String newsId;
    public String objectId;
    public String id;
    public int opinion;
}

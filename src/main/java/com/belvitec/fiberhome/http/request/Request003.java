/*
 * Request holding msgId, mobile, a String type and an int oldType; msgId has no default.
 */
package com.belvitec.fiberhome.http.request;

public class Request003 extends Request{
    public String msgId;
    public String mobile;
    public String type;
    public int oldType;
}

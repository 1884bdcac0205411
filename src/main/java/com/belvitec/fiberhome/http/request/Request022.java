/*
 * Request holding a caller-set msgId and a zone string.
 */
package com.belvitec.fiberhome.http.request;

public class Request022 extends Request{
    public String msgId;
    public String zone;
}

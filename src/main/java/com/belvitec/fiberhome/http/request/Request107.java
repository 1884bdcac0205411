/*
 * Request preset to msgId APP107, carrying a userId that the caller sets.
 */
package com.belvitec.fiberhome.http.request;

public class Request107 extends Request{
    public String msgId = "APP107";
    public String userId;
}

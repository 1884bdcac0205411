/*
 * Request preset to msgId APP106, carrying a userId that the caller sets.
 */
package com.belvitec.fiberhome.http.request;

public class Request106 extends Request{
    public String msgId = "APP106";
    public String userId;
}

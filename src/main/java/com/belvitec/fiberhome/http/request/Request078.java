/*
 * Request with final msgId APP078 and a single userId.
 */
package com.belvitec.fiberhome.http.request;

public class Request078 extends Request{
    public final String msgId = "APP078";
    public String userId;




}

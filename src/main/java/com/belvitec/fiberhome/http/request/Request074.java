/*
 * Deprecated request with final msgId APP074 and a single name field.
 */
package com.belvitec.fiberhome.http.request;

@Deprecated
public class Request074 extends Request{
    public final String msgId = "APP074";
    public String name;


}

/*
 * Request with final msgId APP076, carrying an emails array and a createId.
 */
package com.belvitec.fiberhome.http.request;

public class Request076 extends Request{
    public final String msgId = "APP076";

    public String[] emails;
    public String createId;




}

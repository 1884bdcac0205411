/*
 * Request preset to msgId APP108, with no other fields.
 */
package com.belvitec.fiberhome.http.request;

public class Request108 extends Request{
    public String msgId = "APP108";
}

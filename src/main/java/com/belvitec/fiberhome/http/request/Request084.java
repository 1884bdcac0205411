/*
 * Request with final msgId APP084 and no other fields.
 */
package com.belvitec.fiberhome.http.request;

public class Request084 extends Request{
    public  final  String msgId = "APP084";
}

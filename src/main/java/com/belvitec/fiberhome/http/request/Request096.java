/*
 * Request preset to msgId APP096, carrying a String array of ids.
 */
package com.belvitec.fiberhome.http.request;

public class Request096 extends Request{
    public  String msgId  = "APP096";
public  String [] ids;//组ID

}

/*
 * Request preset to msgId APP098, carrying an emails array and a name.
 */
package com.belvitec.fiberhome.http.request;

public class Request098 extends Request{
    public  String msgId  = "APP098";
    public  String  [] emails;
    public  String name;

}

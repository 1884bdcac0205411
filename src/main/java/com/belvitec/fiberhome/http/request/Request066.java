/*
 * Request preset to msgId APP066, holding int userID and index fields.
 */
package com.belvitec.fiberhome.http.request;

public class Request066 extends Request{
    public String msgId = "APP066";
    public int userID;
    public int index;
}

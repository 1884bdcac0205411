/*
 * Request with final msgId APP085, a shuttleId and an int array of ids.
 */
package com.belvitec.fiberhome.http.request;

public class Request085 extends Request{
    public  final  String msgId = "APP085";

    public String shuttleId;
    public  int [] ids;

}

/*
 * Request whose final msgId is set to APP105 by its constructor, plus a registrationId.
 */
package com.belvitec.fiberhome.http.request;

public class Request105 extends Request{
    public final String msgId ;
    public String registrationId;

    public Request105() {
        msgId = "APP105";
    }
}

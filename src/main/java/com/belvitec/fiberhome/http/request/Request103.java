/*
 * Request whose final msgId is set to APP103 in the only constructor; userId is set by the caller.
 */
package com.belvitec.fiberhome.http.request;

public class Request103 extends Request {
    public final String msgId;
    public String userId;


    public Request103() {
        msgId = "APP103";
    }
}

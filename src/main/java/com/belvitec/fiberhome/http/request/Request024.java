package com.belvitec.fiberhome.http.request;

/**
 * Request preset to msgId APP024 and carrying a shuttleId.
 */
public class Request024 extends Request {

    public String msgId = "APP024";
    public String shuttleId;

}

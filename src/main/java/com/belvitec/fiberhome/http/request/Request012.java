package com.belvitec.fiberhome.http.request;

/**
 * Request holding only a msgId, which the caller must set.
 */
public class Request012 extends Request{
    public String msgId;
}

/*
 * Request holding a caller-set msgId and a search keyword.
 */
package com.belvitec.fiberhome.http.request;

public class Request023 extends Request{

    public String msgId;
    public String keyword;
}

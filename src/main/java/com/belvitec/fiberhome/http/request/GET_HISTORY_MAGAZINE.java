/*
 * Request with the preset GET_HISTORY_MAGAZINE msgId plus a caller-set columnId.
 */
package com.belvitec.fiberhome.http.request;

public class GET_HISTORY_MAGAZINE extends Request {
    public String msgId = "GET_HISTORY_MAGAZINE";
    public String columnId;

}

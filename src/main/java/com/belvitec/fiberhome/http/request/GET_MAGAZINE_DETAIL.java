/*
 * Request with the preset GET_MAGAZINE_DETAIL msgId plus a caller-set magazineId.
 */
package com.belvitec.fiberhome.http.request;

public class GET_MAGAZINE_DETAIL extends Request {
    public String msgId = "GET_MAGAZINE_DETAIL";
    public String magazineId;
}

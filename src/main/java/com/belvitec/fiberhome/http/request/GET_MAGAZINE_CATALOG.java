/*
 * Request with the preset GET_MAGAZINE_CATALOG msgId plus a caller-set magazineId.
 */
package com.belvitec.fiberhome.http.request;

public class GET_MAGAZINE_CATALOG extends Request {
    public String msgId = "GET_MAGAZINE_CATALOG";
    public String magazineId;
}

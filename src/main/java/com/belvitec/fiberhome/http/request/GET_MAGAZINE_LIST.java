/*
 * Request with the preset GET_MAGAZINE_LIST msgId; callers set userId and department.
 */
package com.belvitec.fiberhome.http.request;

public class GET_MAGAZINE_LIST extends Request {
    public String msgId = "GET_MAGAZINE_LIST";

    public String userId;
    public String department;

}

/*
 * Request with the preset GET_FEEDBACK_TYPE msgId and no other fields.
 */
package com.belvitec.fiberhome.http.request;

public class GET_FEEDBACK_TYPE extends Request {
    public String msgId = "GET_FEEDBACK_TYPE";
}

/*
 * Request with the preset REPORT_TYPE msgId and no other fields.
 */
package com.belvitec.fiberhome.http.request;

public class REPORT_TYPE extends Request {
    public String msgId = "REPORT_TYPE";
}

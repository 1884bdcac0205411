/*
 * Request preset to msgId APP038, carrying a single familyId.
 */
package com.belvitec.fiberhome.http.request;

public class Request038 extends Request {

    public String msgId = "APP038";
    public String familyId;
}

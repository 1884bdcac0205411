/*
 * Request sent under msgId SET_USER_CID, holding a registrationId and a userId that the caller
 * sets.
 */
package com.belvitec.fiberhome.http.request;

public class REQ_SET_USER_CID extends Request {
    public String msgId = "SET_USER_CID";
    public String registrationId;
    public String userId;
}

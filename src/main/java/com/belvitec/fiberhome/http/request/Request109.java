/*
 * Request preset to msgId APP109, carrying groupId and userId strings.
 */
package com.belvitec.fiberhome.http.request;

public class Request109 extends Request{
    public String msgId = "APP109";
    public String groupId;
    public String userId;
}

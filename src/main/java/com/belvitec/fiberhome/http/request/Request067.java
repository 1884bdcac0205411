/*
 * Request preset to msgId APP067, holding userID, an int messageID and messageType.
 */
package com.belvitec.fiberhome.http.request;

public class Request067 extends Request{
    public String msgId = "APP067";
    public String userID;
    public int messageID;
    public String messageType;
}

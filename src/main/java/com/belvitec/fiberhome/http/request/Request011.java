/*
 * Search-style request with caller-set msgId and a keyword; index here is a String.
 */
package com.belvitec.fiberhome.http.request;

public class Request011 extends Request {
    public String msgId;
    public String adminId;
    public String department;
    public String keyword;
    public String index;
    public String userId;
}

/*
 * Family request preset to msgId APP037, carrying userId, mobile, relation, familyName and
 * description.
 */
package com.belvitec.fiberhome.http.request;

public class Request037 extends Request {

    public String msgId = "APP037";
    public String userId;
    public String mobile;//手机号
    public String relation;//关系
    public String familyName;//姓名
    public String description;//描述


}

/*
 * Family request with a caller-set msgId and several fields. Leaving type unassigned sends 0, so
 * callers wanting the other case must set it explicitly.
 */
package com.belvitec.fiberhome.http.request;

public class Request036 extends Request {

    public String msgId;
    public String userId;
    public String mobile;//手机号
    public String relation;//关系
    public String familyName;//姓名
    public int type;//0验证，1邀请
    public String familyId;


}

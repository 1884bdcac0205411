/*
 * Request with caller-set msgId, type, lastCode and isPush. userId and userid are two separate
 * fields that differ only in case.
 */
package com.belvitec.fiberhome.http.request;

public class Request014 extends Request{

    public String msgId;
    public String type;//0最新，1最冷
    public String lastCode;
    public String isPush;//1是APP启动首次获取
    public String userId;
    public String userid;
}

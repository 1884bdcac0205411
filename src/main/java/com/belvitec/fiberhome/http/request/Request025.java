/*
 * Profile-update request with a caller-set msgId and optional String fields. isNick and isTop are
 * booleans that stay false unless set.
 */
package com.belvitec.fiberhome.http.request;

public class Request025 extends Request{
    public String msgId;
    public String name;
    public String id;
    public String birth;
    public String intro;
    public String sex;//M or F
    public String userId;
    public String password;
    public boolean isNick;
    public boolean isTop;
    public String nick;
}

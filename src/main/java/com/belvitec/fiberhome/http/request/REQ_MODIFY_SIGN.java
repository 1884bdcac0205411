/*
 * Request sent under msgId MODIFY_SIGN, holding a position and coordinates. latitude and longitude
 * stay 0.0 unless the caller assigns them.
 */
package com.belvitec.fiberhome.http.request;

public class REQ_MODIFY_SIGN extends Request{
    public String msgId = "MODIFY_SIGN";
    //消息id
    public long chatId;
    //用户id
    public String id;
    //地理纬度
    public double latitude;
    //地理经度
    public double longitude;
    //位置简称
    public String position;
}

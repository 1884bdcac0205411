/*
 * Location report request whose msgId the caller sets, plus place and device strings. longitude
 * and latitude stay 0.0 if unset.
 */
package com.belvitec.fiberhome.http.request;

public class Request086 extends Request{
    public  String msgId ;
    public String userId;
    public String groupId;//组ID
    public String position;

    public String province;
    public String city;
    public String country;
    public String imei;//手机参数
    public String userName;//用户名
    public String token;
    public double longitude;//经度
    public double latitude;//纬度

}

/*
 * Request with caller-set msgId and two click-date strings. deviceType stays 0 unless it is
 * assigned.
 */
package com.belvitec.fiberhome.http.request;

public class Request071 extends Request{
    public String msgId;
    public String userId;
    public String sysLastClickDate;//系统消息最后一次点击时间
    public String comLastClickDate;//通讯消息最后一次点击时间
    public String lastCode;
    public int deviceType;//设备类型：1:ios 2:Android

}

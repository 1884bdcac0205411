package com.belvitec.fiberhome.util;

public class GetuiUtils {
    /**
     * 个推推送的本机在线状态（PushReceiver 10007）：0 未知，1 在线，2 离线
     */
    public static int localOnlineState;
}

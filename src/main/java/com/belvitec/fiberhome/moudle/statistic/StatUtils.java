/*
 * Pairs app visibility changes into spans. goForeground marks the start and goBackground records
 * start-to-now, so a background before any foreground reports a start of 0.
 */
package com.belvitec.fiberhome.moudle.statistic;

public class StatUtils {
    private static long lastForeTime = 0;

    public static void goForeground() {
        lastForeTime = System.currentTimeMillis();

        //距上次上传超过一天且有网络时才会上传
        StatHelper.triggleUpload();

    }

    public static void goBackground() {
        long curTime = System.currentTimeMillis();

        StatHelper.addEnterItem(lastForeTime, curTime);
        lastForeTime = curTime;
    }

}

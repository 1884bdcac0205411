/*
 * Watches for main-thread stalls through the main looper's message-logging Printer, which the
 * looper calls with a ">>>>> Dispatching" line before each message and a "<<<<< Finished" line
 * after it. The printer stamps the time on the first line and, on the second, logs the elapsed
 * time when it exceeds BLOCK_THRESHOLD. setMessageLogging replaces any printer already set, and
 * the installed flag turns later init calls into no-ops.
 */
package com.belvitec.fiberhome.util;

import android.content.Context;
import android.os.Looper;
import android.util.Printer;

/**
 * 主线程卡顿监测：单条消息处理超过 BLOCK_THRESHOLD 毫秒时记录日志
 */
public class BlockCanaryUtils {
    private static final long BLOCK_THRESHOLD = 1000;
    private static boolean installed;

    public static void init(Context context) {
        if (installed) {
            return;
        }
        installed = true;
        Looper.getMainLooper().setMessageLogging(new Printer() {
            private long start;

            @Override
            public void println(String x) {
                if (x.startsWith(">>>>> Dispatching")) {
                    start = System.currentTimeMillis();
                } else if (x.startsWith("<<<<< Finished") && start > 0) {
                    long cost = System.currentTimeMillis() - start;
                    // Example: dispatch stamped at 10000 ms and finished at 11200 ms gives a cost
                    // of 1200, which is above 1000 and is logged.
                    if (cost > BLOCK_THRESHOLD) {
                        LogUtil.e("BlockCanary", "主线程卡顿 " + cost + "ms: " + x);
                    }
                    start = 0;
                }
            }
        });
    }
}

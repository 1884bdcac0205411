/*
 * Reports the VM heap limit as an int.
 */
package com.belvitec.fiberhome.util;

public class MemoryUtil {
    /**
     * 应用可使用的最大内存(字节)
     */
    public static int getTotalMemory4app() {
        // maxMemory returns Long.MAX_VALUE when there is no limit, so the value is clamped to fit
        // an int.
        return (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
    }
}

/*
 * Turns byte counts into short strings using steps of 1024 and reports free space on the data
 * partition.
 */
package com.belvitec.fiberhome.util;

import android.os.Environment;
import android.os.StatFs;

import java.text.DecimalFormat;

public class FileSizeUtil {
    /**
     * 文件大小转为 B/KB/MB/GB，保留两位小数
     */
    public static String FormetFileSize(long size) {
        // Each step divides by the next power of 1024, e.g. 1536 / 1024.0 = 1.5 gives "1.50KB";
        // anything below 1024, including negative values, is printed as whole bytes.
        DecimalFormat df = new DecimalFormat("#0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * @param isInteger true时取整，否则保留一位小数
     */
    public static String formatFileSize(long size, boolean isInteger) {
        // "#0" rounds half-even, so 1536 bytes gives "2KB"; "#0.#" drops a trailing zero, so
        // exactly 1024 bytes gives "1KB".
        DecimalFormat df = new DecimalFormat(isInteger ? "#0" : "#0.#");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * 手机内部存储可用空间(字节)
     */
    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Free space is the number of blocks available to apps multiplied by the block size.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}

/*
 * Measures and clears cache data. Sizes are summed recursively over the internal cache directory
 * and, when present, the external one. Directories are emptied bottom-up while the top directory
 * itself is kept, and a separate method removes the WebView databases and cache.
 */
package com.belvitec.fiberhome.util;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import java.io.File;

public class DataCleanManager {

    /**
     * 内部与外部缓存目录的总大小
     */
    public static long getTotalCacheSize2(Context context) {
        long size = getFolderSize(context.getCacheDir());
        // The external cache directory is null when shared storage is unavailable, so it is only
        // added when present.
        if (context.getExternalCacheDir() != null) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return size;
    }

    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error or a missing permission; such a directory counts
        // as 0 bytes.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * 删除目录下的所有内容（保留目录本身）
     */
    public static void deleteFilesByDirectory(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Children are emptied first because File.delete fails on a non-empty directory.
                deleteFilesByDirectory(f);
            }
            f.delete();
        }
    }

    public static void clearWebViewCache(Activity activity) {
        activity.deleteDatabase("webview.db");
        activity.deleteDatabase("webviewCache.db");
        // clearCache(true) also removes the disk cache files, not only the in-memory cache.
        new WebView(activity).clearCache(true);
    }
}

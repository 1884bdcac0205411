/*
 * File helpers: creating the download target for an upgrade package, writing UTF-8 text, copying
 * and deleting files, and picking a cache subdirectory. createFile publishes its outcome through
 * two static fields, so it must run before a caller reads isCreateFileSucess or updateFile, and
 * both stay shared until the next call.
 */
package com.belvitec.fiberhome.util;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtil {
    /** createFile 是否成功 */
    public static boolean isCreateFileSucess;
    /** createFile 创建的升级包文件 */
    public static File updateFile;

    /**
     * 在 SD卡/CarApplication/ 下新建(覆盖)文件 name+postfix，用于下载升级包
     */
    public static void createFile(String name, String postfix) {
        // Reset first so that every early return leaves the flag false.
        isCreateFileSucess = false;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        // The target sits under the external storage root, so storage must be mounted and the
        // directory creatable.
        File dir = new File(Environment.getExternalStorageDirectory() + "/CarApplication/");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // updateFile is assigned before creation is attempted, so it can point to a file that does
        // not exist; isCreateFileSucess tells whether it does. After an earlier return, updateFile
        // keeps the value from the previous call.
        updateFile = new File(dir, name + postfix);
        try {
            if (updateFile.exists()) {
                // An existing file is deleted because createNewFile returns false for a file that
                // already exists; this way each call starts a fresh empty file.
                updateFile.delete();
            }
            isCreateFileSucess = updateFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 追加一行
     */
    public static void appendToFile(String fileName, String content) {
        write(fileName, content + "\n", true);
    }

    public static void replaceContentToFile(String fileName, String content) {
        write(fileName, content, false);
    }

    private static void write(String fileName, String content, boolean append) {
        Writer writer = null;
        try {
            // append true adds to the end of the file; false truncates it and replaces the whole
            // content. Errors are printed and not rethrown.
            writer = new OutputStreamWriter(new FileOutputStream(fileName, append), "UTF-8");
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean copyFile(String srcPath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dest = new File(destPath);
            // Missing parent directories of the destination are created first so FileOutputStream
            // can open it.
            if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            }
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at end of stream; an existing
            // destination is overwritten.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 缓存目录下的子目录name（优先外部缓存目录），不存在则创建，失败返回null
     */
    public static File getCacheDir(Context context, String name) {
        File root = context.getExternalCacheDir();
        // The external cache is null when shared storage is unavailable, so the internal cache is
        // used instead.
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, name);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    public static String getHumanFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }
}

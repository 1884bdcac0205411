/*
 * Derives an image file suffix from a path and writes bitmaps to disk as PNG or JPEG at quality
 * 90.
 */
package com.belvitec.fiberhome.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class ImageUtil {
    /**
     * 图片文件的后缀（含"."），没有后缀时为".jpg"
     */
    public static String getPicSuffixFromFileName(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        // A dot before the last slash belongs to a directory: "/a.b/c" has its dot at 2 and its
        // slash at 4, so it falls back to ".jpg". "x/p.PNG" returns ".PNG" with its case kept. A
        // null name gives -1, and the second lookup is never evaluated.
        if (dot < 0 || dot < fileName.lastIndexOf('/')) {
            return ".jpg";
        }
        return fileName.substring(dot);
    }

    /**
     * 按后缀选择格式保存图片：.png为PNG，其余为JPEG
     */
    public static void saveImage(Bitmap bitmap, String path, String suffix) {
        // Case is ignored, so both "png" and ".PNG" select PNG.
        Bitmap.CompressFormat format = suffix != null && suffix.toLowerCase(Locale.getDefault()).endsWith("png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        save(bitmap, path, format);
    }

    public static void saveImage_jpeg(Bitmap bitmap, String path) {
        save(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    private static void save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        // A null bitmap returns before the stream opens, so no file is created.
        if (bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // PNG is lossless and ignores the quality value of 90.
            bitmap.compress(format, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Stores bitmaps as PNG files in one shared disk cache directory, and looks them up by file name
 * to return an absolute path. addToCache checks getImageFromCache first, so it never overwrites an
 * existing file with the same name. Both methods build the path from FileUtil.getCacheDir and
 * IMAGE_CACHE_DIR.
 */
package com.belvitec.fiberhome.cache.diskcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belvitec.fiberhome.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GroupImageCacheManager {
    public static final String IMAGE_CACHE_DIR = "common_image_disk_cache";

    /**
     * 保存文件
     *
     * @param context
     * @param fileName
     * @param bitmap
     */
    public static void addToCache(@NonNull Context context, String fileName, Bitmap bitmap){
        if (fileName == null || bitmap == null) {
            return;
        }

        // Skips the write when a file with this name already exists, so the first bitmap stored
        // under a name wins.
        if (getImageFromCache(context, fileName) != null) {
            return;
        }

        File save_dir = FileUtil.getCacheDir(context, IMAGE_CACHE_DIR);
        if (save_dir == null) {
            return;
        }
        File save_file = new File(save_dir + File.separator + fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(save_file);
            // PNG is lossless, so the quality value of 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从缓存中获取图片路径
     *
     * @param context
     * @param fileName
     * @return
     */
    @Nullable
    public static String getImageFromCache(@NonNull Context context, String fileName) {
        if (fileName == null) {
            return null;
        }
        File file = new File(FileUtil.getCacheDir(context, IMAGE_CACHE_DIR) + File.separator + fileName);
        // Returns null instead of a path when nothing is cached under this name, and callers treat
        // that as a miss.
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

}

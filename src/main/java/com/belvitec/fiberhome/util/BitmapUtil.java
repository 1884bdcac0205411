/*
 * Size calculations for bitmaps and video frames; each one scales both sides by a single factor,
 * so the aspect ratio is kept.
 */
package com.belvitec.fiberhome.util;

import android.graphics.Bitmap;

import com.belvitec.fiberhome.common.type.YqSize;

public class BitmapUtil {
    /** 可绘制的最大边长（OpenGL纹理上限） */
    private static final int MAX_BITMAP_SIZE = 4096;
    /** 聊天视频封面缩略图的长边 */
    private static final int THUMB_LONG_SIDE = 480;

    /**
     * 封面图列表项的地址，没有时为null
     */
    public static String getBitmapUrl(Object image) {
        return image == null ? null : image.toString();
    }

    /**
     * 视频按比例放入显示区域后的大小
     */
    public static YqSize getDisplaySize(int displayWidth, int displayHeight, int videoWidth, int videoHeight) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return new YqSize(displayWidth, displayHeight);
        }
        // The smaller ratio wins so the frame fits inside the area. A 1920x1080 video in a
        // 720x1280 area scales by 0.375, to 720x405.
        float scale = Math.min((float) displayWidth / videoWidth, (float) displayHeight / videoHeight);
        return new YqSize((int) (videoWidth * scale), (int) (videoHeight * scale));
    }

    /**
     * 超过可绘制上限的图片按比例缩小
     */
    public static Bitmap getMaxSupportedBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= MAX_BITMAP_SIZE && h <= MAX_BITMAP_SIZE) {
            return bitmap;
        }
        // For example, 8000x2000 scales by 0.512, to 4096x1024. Math.max keeps a very thin image
        // at least 1 px wide or high.
        float scale = Math.min((float) MAX_BITMAP_SIZE / w, (float) MAX_BITMAP_SIZE / h);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
    }

    public static Bitmap getScaleImageAdjustRotate(String path, int maxWidth, int maxHeight) {
        return VolleyImageUtil.getScaledBitmapAjustRotate(path, maxWidth, maxHeight);
    }

    /**
     * 视频封面缩略图大小：长边480，保持比例
     */
    public static YqSize getThumSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            // Unknown dimensions fall back to a 4:3 landscape size, 480x360.
            return new YqSize(THUMB_LONG_SIDE, THUMB_LONG_SIDE * 3 / 4);
        }
        if (width >= height) {
            // Integer math truncates: 1920x1080 gives 480 * 1080 / 1920 = 270.
            return new YqSize(THUMB_LONG_SIDE, Math.max(1, THUMB_LONG_SIDE * height / width));
        }
        return new YqSize(Math.max(1, THUMB_LONG_SIDE * width / height), THUMB_LONG_SIDE);
    }
}

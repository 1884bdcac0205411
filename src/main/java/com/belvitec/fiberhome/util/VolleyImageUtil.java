/*
 * Decodes image files into upright bitmaps using their EXIF orientation, either at full size or
 * downsampled and scaled to fit a bounding box. Both paths read the angle with readDegree and
 * finish with rotate, which recycles the bitmap it replaces.
 */
package com.belvitec.fiberhome.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class VolleyImageUtil {

    /**
     * 读取图片并按EXIF方向旋转，失败返回null
     */
    public static Bitmap getBitmapAjustRotate(String path) {
        // A file that cannot be decoded gives null, which rotate passes through unchanged.
        return rotate(BitmapFactory.decodeFile(path), readDegree(path));
    }

    /**
     * 读取图片，缩小到不超过maxWidth x maxHeight（保持比例）并按EXIF方向旋转
     */
    public static Bitmap getScaledBitmapAjustRotate(String path, int maxWidth, int maxHeight) {
        int degree = readDegree(path);
        // For 90 or 270 degrees the stored image lies sideways, so the bounds are swapped: its
        // stored width becomes the final height.
        if (degree == 90 || degree == 270) {
            int t = maxWidth;
            maxWidth = maxHeight;
            maxHeight = t;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Picks the largest power-of-two sample that keeps both sides at or above the box.
        // Example: 4000x3000 into 1000x1000 passes at 2000/1500, fails at 1000/750, so sample 2
        // decodes 2000x1500.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The scale factor fits both sides inside the box. Continuing the example, min(1000/2000,
        // 1000/1500)=0.5 gives 1000x750. Images already inside the box are never enlarged.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale < 1) {
            // Math.max(1, ...) prevents a zero side, which createScaledBitmap rejects.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            // createScaledBitmap can return the same object when the size is unchanged, so only a
            // distinct source is recycled.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return rotate(bitmap, degree);
    }

    private static int readDegree(String path) {
        try {
            // Mirrored or transposed EXIF orientations fall to the default case and count as 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable EXIF block gives 0, so the image is returned without rotation.
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // A rotation of 90 or 270 swaps width and height, and the true flag enables filtering.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}

/*
 * Bitmap helpers: decoding a file downsampled, Base64 encoding for upload, reading image bounds,
 * and clipping to a rounded rectangle or an oval. Decoding takes two passes over one Options
 * object. The first pass reads only the dimensions, calculateInSampleSize turns them into a
 * power-of-two factor, and the second pass decodes the pixels at that factor.
 */
package com.belvitec.fiberhome.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    /**
     * 压缩后的图片转为Base64字符串（用于上传）
     */
    public static String bitmapToString(String filePath) {
        Bitmap bm = getSmallBitmap(filePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 40 on the downsampled bitmap keeps the payload small; Base64.DEFAULT
        // inserts line breaks into the output.
        bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * 按480x800采样读取图片
     */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // The factor doubles while both halved dimensions still reach the target, so the decoded
        // size never drops below it. For 2000x3000 against 480x800, factor 2 gives 1000x1500,
        // while factor 4 would give a height of 750, below 800, so 2 is returned. Width is always
        // checked against 480 and height against 800.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * 图片的原始宽高 {width, height}
     */
    public static int[] getImageWidthAndHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // For a file that cannot be decoded, both values are -1.
        return new int[]{options.outWidth, options.outHeight};
    }

    public static Bitmap roundedCornerImage(Bitmap bm, int radius) {
        return clip(bm, radius, false);
    }

    /**
     * 椭圆(正方形图片即圆形)
     */
    public static Bitmap roundedImage(Bitmap bm) {
        return clip(bm, 0, true);
    }

    private static Bitmap clip(Bitmap bm, int radius, boolean oval) {
        if (bm == null) {
            return null;
        }
        // ARGB_8888 provides an alpha channel, so pixels outside the shape stay transparent.
        Bitmap output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        RectF rectF = new RectF(rect);
        // The shape is drawn first as an opaque mask. The order matters because SRC_IN then keeps
        // bitmap pixels only where the mask was drawn.
        if (oval) {
            canvas.drawOval(rectF, paint);
        } else {
            canvas.drawRoundRect(rectF, radius, radius, paint);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, rect, rect, paint);
        return output;
    }
}

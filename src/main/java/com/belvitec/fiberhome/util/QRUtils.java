/*
 * Creates QR code bitmaps and reads codes from images with ZXing. createQRImage turns text into a
 * black-on-white bitmap. parseQRcode downsamples a local file before the shared decode step.
 * parseImage runs either a Glide download or parseQRcode on a new thread and posts the result to
 * the main thread. Decoding yields null instead of throwing when nothing is found.
 */
package com.belvitec.fiberhome.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码的生成与识别（zxing）
 */
public class QRUtils {
    /**
     * This is the requested width and height of the encoded matrix. ZXing may return a larger
     * matrix if the code cannot fit, which is why the bitmap takes the matrix's own size.
     */
    private static final int QR_SIZE = 500;
    /** 识别时图片的最大边长 */
    private static final int MAX_DECODE_SIZE = 1024;

    public interface IParseCallback {
        /** 在主线程回调，未识别到二维码时为null */
        void callbak(String result);
    }

    public static Bitmap createQRImage(String content) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            // MARGIN 1 keeps a one-module quiet zone instead of ZXing's wider default, so more of
            // the pixels go to the code itself.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Pixels are filled row by row at index y*w+x. Set modules become opaque black
                    // and the rest become opaque white.
                    pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 识别本地图片中的二维码，未识别到返回null
     */
    public static String parseQRcode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size until both sides fit within 1024. Example: a 4000x3000 image
        // gives 4000/2=2000 and then 4000/4=1000, so it stops at sample 4 and decodes to about
        // 1000x750.
        while (options.outWidth / sample > MAX_DECODE_SIZE || options.outHeight / sample > MAX_DECODE_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // If the file cannot be read, this decode returns null, and decode() passes that through
        // as null.
        return decode(BitmapFactory.decodeFile(path, options));
    }

    /**
     * 在后台识别图片（网络地址或本地路径）中的二维码，结果在主线程回调
     */
    public static void parseImage(Context context, final String url, final IParseCallback callback) {
        // The thread holds the application context, so an Activity passed in is not retained while
        // loading.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    // Web addresses go through Glide, whose get() blocks this background thread
                    // until a bitmap requested at 1024x1024 is ready. Any other non-null value is
                    // treated as a file path.
                    if (BaseUtils.isHttpUrl(url)) {
                        Bitmap bitmap = Glide.with(appContext).load(url).asBitmap()
                                .into(MAX_DECODE_SIZE, MAX_DECODE_SIZE).get();
                        result = decode(bitmap);
                    } else if (url != null) {
                        result = parseQRcode(url);
                    }
                } catch (Exception e) {
                    // A load or decode error leaves result null, and the callback still fires.
                    e.printStackTrace();
                }
                final String r = result;
                // The result is posted to the main looper so callers can update views inside the
                // callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.callbak(r);
                        }
                    }
                });
            }
        }).start();
    }

    private static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Copies the ARGB pixels with stride w, which is the row layout RGBLuminanceSource
        // expects.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // TRY_HARDER spends more time searching the image for a code.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            // No POSSIBLE_FORMATS hint is set, so other barcode types in the image are decoded as
            // well. NotFoundException and every other error map to null.
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
        } catch (Exception e) {
            return null;
        }
    }
}

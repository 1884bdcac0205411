/*
 * Full-screen camera preview that decodes QR codes with ZXing. The SurfaceView callbacks open and
 * release the camera, and a one-shot preview callback passes one frame at a time to
 * onPreviewFrame. A frame that fails to decode asks for the next one, and bitmaps given to
 * decode(Bitmap) go through the same reader. The first decoded text is returned with RESULT_CODE
 * under the extra "result", and the activity finishes. onPause releases the camera, and onResume
 * reopens it when the surface still exists.
 */
package com.belvitec.opensource.obsessive.zbar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：相机预览帧（或交给 decode(Bitmap) 的图片）用 zxing 解码二维码，
 * 识别到后以 resultCode 1、extra "result" 返回给调用方
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * This is not Activity.RESULT_OK, so callers must compare the result code against this
     * constant.
     */
    public static final int RESULT_CODE = 1;

    /**
     * Only this one reader is used: decodeWithState reuses the hints installed by setHints for
     * every frame and bitmap.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private SurfaceHolder surfaceHolder;

    /** 打开扫一扫页面的过渡动画 */
    public static void setEnterAnimation(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Looking only for QR codes and trying harder favours accuracy over speed on each frame;
        // CHARACTER_SET makes byte content decode as UTF-8.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
        SurfaceView surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        try {
            // If opening or configuring the camera fails in any of these steps, the catch releases
            // whatever was opened and leaves camera null.
            camera = Camera.open();
            // Turns only the on-screen preview for portrait display; frames handed to the callback
            // keep the sensor orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // One-shot rather than continuous, so only one frame is delivered until the callback
            // is set again.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder stops onResume from reopening the camera on a destroyed surface.
        surfaceHolder = null;
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the activity comes back without the surface being recreated, the camera is reopened
        // on the holder that still exists.
        if (camera == null && surfaceHolder != null) {
            surfaceCreated(surfaceHolder);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** 一帧预览（NV21）：识别不到就等下一帧 */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole frame is used as the scan region; the leading luminance plane of the NV21
        // data, width times height bytes, is read as greyscale.
        String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
        if (text != null) {
            handleResult(text);
        } else {
            // Sets the callback again so that exactly one more frame is delivered.
            camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * 解码一张图片，识别成功即返回结果并关闭页面
     */
    public boolean decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // getPixels fills the array with ARGB values row by row, using stride width.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        String text = decode(new RGBLuminanceSource(width, height, pixels));
        if (text != null) {
            handleResult(text);
        }
        // true means the result has been delivered and finish has been called.
        return text != null;
    }

    private String decode(LuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs after every attempt, successful or not, so that state left by one decode does
            // not carry into the next.
            reader.reset();
        }
    }

    private void handleResult(String text) {
        setResult(RESULT_CODE, new Intent().putExtra("result", text));
        finish();
    }
}

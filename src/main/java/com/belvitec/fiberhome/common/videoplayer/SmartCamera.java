/*
 * Opens a device camera by facing direction and prepares it for preview. The first matching camera
 * is opened and given the fastest listed frame-rate range, preview and picture sizes picked by
 * MyCamParaUtils for the screen width, auto focus when offered and a 90-degree display rotation.
 * The PreviewFrameLayout inside the given layout is then resized. Every later method works on the
 * held mCamera, so openCamera must succeed first, and releaseCamera ends the cycle.
 */
package com.belvitec.fiberhome.common.videoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import com.belvitec.R;
import com.belvitec.fiberhome.util.MyCamParaUtils;

import java.io.IOException;
import java.util.List;

public class SmartCamera {

    private static final double MAX_ASPECT_DISTORTION = 0.15;
    private static final int MIN_PREVIEW_PIXELS = 480 * 320;
    private static final String TAG = "SmartCamera";

    private Context mContext;

    private Camera mCamera;
    private RelativeLayout mPreviewFrameLayout;

    public static final int VIDEO_WIDTH = 320;
    public static final int VIDEO_HEIGHT = 240;

    public SmartCamera(Context context, RelativeLayout layout) {
        mContext = context;
        mPreviewFrameLayout = layout;
    }

    /**
     * Uses the 320 by 240 defaults. The facing value is compared with Camera.CameraInfo.facing, so
     * CAMERA_FACING_BACK or CAMERA_FACING_FRONT is expected.
     */
    public Camera openCamera(int cameratype) {
        return openCamera(VIDEO_WIDTH, VIDEO_HEIGHT, cameratype);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        Log.d(TAG, "scale " + scale + " dpValue " + dpValue);
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: at density
        // 1.5, 15dp gives 22.5 + 0.5 = 23.
        return (int) (dpValue * scale + 0.5f);
    }

    public Camera openCamera(int videowith, int videoheight, int cameratype) {
        Camera.CameraInfo info = new Camera.CameraInfo();

        int numCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            // Stops at the first camera whose facing matches, so with two back cameras the lower
            // index wins.
            if (info.facing == cameratype) {
                mCamera = Camera.open(i);
                break;
            }
        }
        // When the loop opened nothing and no camera is held, this throws instead of returning
        // null.
        if (mCamera == null) {
            throw new RuntimeException("Unable to open camera");
        }
        ajustCameraParams();

        PreviewFrameLayout layout = (PreviewFrameLayout) mPreviewFrameLayout.findViewById(
                R.id.previewframelayout1);

        layout.setCameraPreviewSize();
        return mCamera;
    }

    private void ajustCameraParams() {
        Camera.Parameters parms = mCamera.getParameters();
        List<int[]> fpsRanges = parms.getSupportedPreviewFpsRange();
        // Takes the last entry as the fastest range, relying on the platform's ascending order.
        // Values are frames per second times 1000, such as 15000 to 30000.
        int[] maxFpsRange = fpsRanges.get((fpsRanges.size() - 1));
        parms.setPreviewFpsRange(maxFpsRange[0], maxFpsRange[1]);
        DisplayMetrics dm = getScreenHW();
        Camera.Size PreviewS = MyCamParaUtils.getInstance().
                getPreviewSize(parms.getSupportedPreviewSizes(),
                        dm.widthPixels);
        parms.setPreviewSize(PreviewS.width, PreviewS.height);

        Camera.Size PicviewS = MyCamParaUtils.getInstance()
                .getPictureSize(parms.getSupportedPictureSizes(),
                        dm.widthPixels);

        parms.setPictureSize(PicviewS.width, PicviewS.height);
        // Enable auto focus
        List<String> focusModes = parms.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parms.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        mCamera.setParameters(parms);
        // Rotates only the on-screen preview clockwise; captured picture and preview-frame data
        // keep the sensor orientation.
        mCamera.setDisplayOrientation(90);
    }

    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        mCamera.setPreviewDisplay(holder);
    }

    public void setPreviewTexture(SurfaceTexture mTexture) {
        try {
            mCamera.setPreviewTexture(mTexture);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check makes repeated calls harmless, and clearing mCamera lets a later openCamera
     * assign a new camera.
     */
    public void releaseCamera() {
        Log.d(TAG, "releasing camera");
        try {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private DisplayMetrics getScreenHW() {
        DisplayMetrics dm = new DisplayMetrics();
        dm = mContext.getResources().getDisplayMetrics();
        return dm;
    }

    public void stopPreview() {
        mCamera.stopPreview();
    }

    public void startPreview() {
        mCamera.startPreview();
    }

    public void autoFocus() {
        // Passing null starts a focus run whose result is not reported back.
        mCamera.autoFocus(null);
    }

    public void cancelAutoFocus() {
        mCamera.cancelAutoFocus();
    }

}

/*
 * Wraps a TextureView's SurfaceTexture in a Surface and relays its lifecycle to one
 * SurfaceCallBack. The callback hears "created" when the texture becomes available, or at once if
 * it is set after that, "updated" on each new frame, and "destroyed" just before the Surface is
 * released. Touches go to an optional GestureDetector instead of the default handling.
 */
package com.belvitec.fiberhome.common.videoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

public class XTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private Surface surface;
    private SurfaceCallBack callBack;
    private boolean isLoop;

    private String url;

    private boolean playFinished = false;

    private GestureDetector mGD;


    public XTextureView(Context context) {
        super(context);
        init();
    }

    public XTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setGestureDetector(GestureDetector gd) {
        this.mGD = gd;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGD == null) {
            return super.onTouchEvent(event);
        } else {
            // Every event is reported as consumed whatever the detector decides, so the view keeps
            // getting the MOVE and UP events that follow a DOWN.
            mGD.onTouchEvent(event);
            return true;
        }
    }

    public void init() {
        setSurfaceTextureListener(this);
    }


    public void setCallBack(SurfaceCallBack callBack) {
        this.callBack = callBack;
        // A callback registered after the texture appeared would otherwise never hear
        // onSurfaceCreated.
        if (this.surface != null && this.surface.isValid() && this.callBack != null) {
            this.callBack.onSurfaceCreated(this);
        }
    }


    public interface SurfaceCallBack {
        void onSurfaceCreated(XTextureView player);

        void onSurfaceDestroyed(XTextureView player);

        void onSurfaceUpdate(XTextureView player);
    }

    /**
     * Null before the texture is available and again after it is destroyed.
     */
    public Surface getSurface() {
        return this.surface;
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (callBack != null) {
            callBack.onSurfaceCreated(this);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The field is cleared before the callback runs, so getSurface() already returns null
        // inside onSurfaceDestroyed; the Surface itself is released only afterwards.
        Surface oldSurface = surface;
        surface = null;
        if (callBack != null) {
            callBack.onSurfaceDestroyed(this);
        }
        if (oldSurface != null) {
            oldSurface.release();
        }
        // Returning true lets the framework release the SurfaceTexture; nothing may render into it
        // after this.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        if (callBack != null) {
            callBack.onSurfaceUpdate(this);
        }
    }

}

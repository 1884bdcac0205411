/*
 * Draws the image through an image matrix so it can be pinch-zoomed between 1x and 4x of its
 * fitted size, toggled between fitted and 2x by double-tap, and dragged while zoomed. fitImage
 * resets the matrix and scale whenever the drawable or view size changes. Each zoom or pan step
 * changes the matrix with postScale or postTranslate and then calls applyMatrix, which shifts the
 * result so the image stays centred or leaves no empty edges. Every touch goes to both detectors,
 * and while zoomed the parent is asked not to intercept.
 */
package com.belvitec.fiberhome.common.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、双击放大、放大后拖动的图片；单击仍触发 OnClickListener
 */
public class TouchImageView extends ImageView {

    /**
     * This limit and the double-tap level are multiples of the fitted size, not of the image's own
     * pixels.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Holds the fit scale and offset as well as any zoom and pan. It is changed in place by every
     * gesture and reset by fitImage.
     */
    private Matrix matrix = new Matrix();
    /** 相对适应屏幕大小的缩放倍数 */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The target is clamped to the 1 to MAX_SCALE range and the step is recomputed to
                // reach it exactly. From scale 3.5 with a factor of 1.5, 5.25 is clamped to 4 and
                // the step becomes 4 / 3.5 ≈ 1.143.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                scale = target;
                // Scaling about the gesture focus keeps the point between the fingers fixed before
                // applyMatrix corrects the edges.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only after the double-tap timeout passes, so OnClickListener runs
                // slightly late and not at all on a double-tap.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1, even a small one from a pinch, returns to the fitted view;
                // only the fitted view zooms in.
                if (scale > 1f) {
                    fitImage();
                } else {
                    // Zooming in is centred on the tap point and is then edge-corrected by
                    // applyMatrix.
                    scale = DOUBLE_TAP_SCALE;
                    matrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags at 1x are consumed but ignored, because the fitted image is already
                // centred.
                if (scale > 1f) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each drawable set through this method starts fitted and at 1x.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout is usually what gives fitImage a non-zero size to work with; any zoom
        // is lost when the size changes.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so pinches, taps and drags are recognised from the same
        // stream.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // 放大时自己处理拖动，不让外层（如 ViewPager）拦截
            getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        }
        // Consuming ACTION_DOWN is needed to receive the rest of the gesture.
        return true;
    }

    /** 图片居中完整显示 */
    private void fitImage() {
        if (matrix == null) {
            return; // 父类构造中设置图片时本类字段尚未初始化
        }
        Drawable d = getDrawable();
        // The zoom level goes back to 1 even when no fit can be computed.
        scale = 1f;
        matrix.reset();
        // With no drawable, before layout, or for drawables without an intrinsic size (reported as
        // -1 or 0), the matrix stays as the identity.
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            // Uses the smaller ratio so the whole image fits. A 2000×1000 image in a 1080×1920
            // view gives min(0.54, 1.92) = 0.54, a 1080×540 image, and an offset of (0, 690).
            float s = Math.min(getWidth() / dw, getHeight() / dh);
            matrix.setScale(s, s);
            matrix.postTranslate((getWidth() - dw * s) / 2, (getHeight() - dh * s) / 2);
        }
        setImageMatrix(matrix);
    }

    /** 图片比视图小的方向居中，比视图大的方向不留空边 */
    private void applyMatrix() {
        // Without a drawable only setImageMatrix runs, with no edge correction.
        Drawable d = getDrawable();
        if (d != null) {
            // Maps the drawable's bounds through the matrix to get its on-screen rectangle.
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
            float dx = 0, dy = 0;
            // A side no larger than the view is centred. A larger side has any gap at its edge
            // closed instead: in a 1000px-wide view, a rect from 100 to 1950 is shifted by -100,
            // and a rect from -900 to 950 is shifted by +50.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            // The correction is added to the matrix, so later gestures build on the corrected
            // position.
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }
}

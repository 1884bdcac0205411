/*
 * Draws a round status badge for a chat video in one of three states: progress as a pie filling
 * clockwise from 12 o'clock, an error exclamation mark, or a finished state with a play triangle.
 * onSizeChanged precomputes every geometry value from the view size. onDraw picks the state from
 * the isError and isFinish flags, which the public setters switch and then invalidate. The
 * finished state can animate: the remaining pie shrinks away, then the triangle grows with an
 * overshoot. onDraw drives this by decrementing a frame counter and invalidating itself until the
 * counter reaches zero.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.belvitec.R;

public class ChatVideoStateView extends View {

    private boolean isError;
    private boolean isFinish;
    /**
     * Read from the first attribute of the ChatVideoStateView styleable, defaulting to true when
     * that attribute is absent; it stays false when the view is built without attributes. When
     * false, the finished state draws nothing.
     */
    private boolean hasPlayBtn;

    private int mWidth;
    private int mHeight;
    private int mCenterX;
    private int mCenterY;

    private int percent;
    private int borderWidth;
    private int borderSpacing;
    private int errorWidth;
    private int errorX;
    private int errorTopY;
    private int errorBottomY;
    private int errorPointY;

    private final Paint paint = new Paint();
    private final RectF rectF = new RectF();
    private final Path path = new Path();

    /**
     * Frames left in the finish animation, counted down by one per onDraw from FINISH_ANIM_VALUE
     * to 0.
     */
    private int finishAnim;
    private static final int FINISH_ANIM_VALUE = 100;
    private final Interpolator finishInterpolator = new OvershootInterpolator();

    public ChatVideoStateView(Context context) {
        this(context, null);
    }

    public ChatVideoStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChatVideoStateView, 0, 0);
            hasPlayBtn = typedArray.getBoolean(0, true);
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions are measured with the width spec, so the height follows the width's
        // constraints and the badge tends to come out square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mCenterX = mWidth / 2;
        mHeight = h;
        mCenterY = mHeight / 2;

        borderWidth = (int) (mWidth * 0.02f);
        borderSpacing = (int) (borderWidth * 1.5f);
        errorWidth = (int) (mWidth * 0.1f);
        errorX = mWidth / 2;
        errorTopY = (int) (mHeight * 0.2f);
        errorBottomY = (int) (mHeight * 0.6f);
        errorPointY = (int) (mHeight * 0.7f);

        // Pie bounds are inset by border plus spacing, leaving a gap inside the ring; at width
        // 100, borderWidth 2 and borderSpacing 3 give a rect from 5 to 95.
        rectF.left = borderWidth + borderSpacing;
        rectF.right = mWidth - rectF.left;
        rectF.top = borderWidth + borderSpacing;
        rectF.bottom = mHeight - rectF.top;

        // Right-pointing play triangle around the centre; at 100 by 100 the tip is at (67.5, 50)
        // and the base runs at x 37.5 from y 35 to 65.
        path.reset();
        path.moveTo(mCenterX * 1.35f, mCenterY);
        path.lineTo(mCenterX * 0.75f, mCenterY * 1.3f);
        path.lineTo(mCenterX * 0.75f, mCenterY * 0.7f);
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(0xDDffffff);
        if (isError) {
            canvas.drawCircle(mCenterX, mCenterY, mWidth / 2 - borderWidth, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(errorWidth);
            canvas.drawLine(errorX, errorTopY, errorX, errorBottomY, paint);
            canvas.drawLine(errorX, errorPointY, errorX, errorPointY + errorWidth, paint);
        } else if (isFinish) {
            if (hasPlayBtn) {
                canvas.drawCircle(mCenterX, mCenterY, mWidth / 2 - borderWidth, paint);
                // Counts down but never below zero, so the last frame and any later redraw see 0.
                if ((finishAnim - 1) > 0) {
                    finishAnim--;
                } else {
                    finishAnim = 0;
                }
                // Maps the 100 frames to percent 2..200: the first half shrinks the pie and the
                // second grows the triangle. With finishAnim 75, percent is 50, so the arc starts
                // at 90 degrees and sweeps 180, leaving half the pie.
                percent = (FINISH_ANIM_VALUE - finishAnim) * 2;
                if (percent <= 100) {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawArc(rectF, -90 + percent * 3.6f, (100 - percent * 1.0f) * 3.6f, true, paint);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    // Rebased to 1..100 and fed to the overshoot interpolator, which goes past 1
                    // before settling, so the triangle briefly grows larger than its final size. A
                    // plain showSuccess leaves finishAnim at 0, so percent is 200 and the triangle
                    // is drawn at full scale at once.
                    percent = percent - 100;
                    canvas.save();
                    final float mp = finishInterpolator.getInterpolation(percent * 0.01f);
                    canvas.scale(mp, mp, mCenterX, mCenterY);
                    canvas.drawPath(path, paint);
                    canvas.restore();
                }
            }
            if (finishAnim > 0) {
                invalidate();
            }
        } else {
            canvas.drawCircle(mCenterX, mCenterY, mWidth / 2 - borderWidth, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawArc(rectF, -90, 3.6f * percent, true, paint);
        }
        // onDraw sets every paint property it uses, so clearing them here keeps one state's
        // settings from carrying into the next frame.
        paint.reset();
    }

    public void showError() {
        isError = true;
        isFinish = false;
        invalidate();
    }

    public void showSuccessByAnim() {
        finishAnim = FINISH_ANIM_VALUE;
        isError = false;
        isFinish = true;
        invalidate();
    }

    public void showSuccess() {
        // Ignored while the finish animation is running, so it cannot cut the animation short.
        if (finishAnim == 0) {
            isError = false;
            isFinish = true;
            invalidate();
        }
    }

    /**
     * Clamped to 0..100 because the progress arc sweeps 3.6 degrees per percent; the call also
     * leaves any error or finished state.
     */
    public void setCurrPercent(int mPercent) {
        percent = mPercent;
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }
        isError = false;
        isFinish = false;
        invalidate();
    }

}

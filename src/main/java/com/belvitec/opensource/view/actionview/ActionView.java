/*
 * Custom view that draws the three line segments of an Action inside a centered square and morphs
 * from one Action to another. setAction(action) shows a shape immediately. setAction(action,
 * rotation) takes the lines currently displayed as the starting shape, and a ValueAnimator then
 * moves progress from 0 to 1 over ANIMATION_DURATION. onDraw interpolates every coordinate by
 * progress and turns the canvas by up to half a turn, which falls to zero as the animation ends.
 */
package com.belvitec.opensource.view.actionview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belvitec.opensource.view.actionview.action.Action;

/**
 * 画一个 Action（菜单、关闭、加号…）的视图，切换 Action 时线段变形并旋转半圈
 */
public class ActionView extends View {

    /**
     * Any other rotation value turns the opposite way.
     */
    public static final int ROTATE_CLOCKWISE = 0;

    private static final long ANIMATION_DURATION = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] fromLines;
    private float[] toLines;
    /**
     * At 1 the target shape is fully shown, and at 0 the starting shape is drawn.
     */
    private float progress = 1f;
    private int rotation = ROTATE_CLOCKWISE;
    private ValueAnimator animator;

    public ActionView(Context context) {
        this(context, null);
    }

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 2 dp converted to pixels.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** 直接显示，无动画 */
    public void setAction(Action action) {
        if (animator != null) {
            animator.cancel();
        }
        // Copied so that later changes to the Action's array do not alter what is drawn.
        toLines = action.getLineData().clone();
        // With the same array at both ends, interpolation changes nothing whatever progress is.
        fromLines = toLines;
        progress = 1f;
        invalidate();
    }

    /** 从当前图形变形到新图形，rotation 为 ROTATE_CLOCKWISE 或逆时针 */
    public void setAction(Action action, int rotation) {
        // Nothing has been shown yet, so there is no starting shape to morph from.
        if (toLines == null) {
            setAction(action);
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        // Starting from the interpolated shape lets an interrupted animation continue toward the
        // new target without a jump.
        fromLines = currentLines();
        toLines = action.getLineData().clone();
        this.rotation = rotation;
        progress = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float[] currentLines() {
        float[] lines = new float[toLines.length];
        for (int i = 0; i < lines.length; i++) {
            // From 0.25 to 0.75 at progress 0.5, the coordinate is 0.5.
            lines[i] = fromLines[i] + (toLines[i] - fromLines[i]) * progress;
        }
        return lines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (toLines == null) {
            return;
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The drawing square uses the shorter side of the padded area and is centered along the
        // longer side.
        float size = Math.min(w, h);
        float left = getPaddingLeft() + (w - size) / 2;
        float top = getPaddingTop() + (h - size) / 2;
        canvas.save();
        // Halfway through (progress 0.5) with ROTATE_CLOCKWISE the angle is -90 degrees, easing to
        // 0 at the end.
        float degrees = (1f - progress) * 180f * (rotation == ROTATE_CLOCKWISE ? -1 : 1);
        canvas.rotate(degrees, left + size / 2, top + size / 2);
        float[] lines = currentLines();
        for (int i = 0; i < Action.LINE_COUNT; i++) {
            int j = i * 4;
            // Segments whose two ends coincide are skipped, so with round caps an unused line
            // leaves no dot.
            if (lines[j] == lines[j + 2] && lines[j + 1] == lines[j + 3]) {
                continue;
            }
            canvas.drawLine(left + lines[j] * size, top + lines[j + 1] * size,
                    left + lines[j + 2] * size, top + lines[j + 3] * size, paint);
        }
        canvas.restore();
    }
}

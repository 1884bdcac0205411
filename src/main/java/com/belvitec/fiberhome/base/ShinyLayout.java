/*
 * Frame layout that reports every touch event it dispatches to an optional
 * DispatchTouchEventListener before normal dispatch, and claims ACTION_DOWN in its own
 * onTouchEvent. It holds two hidden ShinyView children: white circles sized from the screen which,
 * when their animator runs, grow to 1.5x and fade out over 400 ms, then hide and reset for the
 * next run.
 */
package com.belvitec.fiberhome.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.belvitec.fiberhome.util.BaseUtils;

/**
 * 显示触摸轨迹的布局
 *
 */
public class ShinyLayout extends FrameLayout {

    private ShinyView viewShiny1, viewShiny2;
    private ShinyView s1, s2;
    /**
     * Optional observer; when null, events are simply dispatched as usual.
     */
    private DispatchTouchEventListener dispatchTouchEventListener;

    public ShinyLayout(Context context) {
        this(context, null);
    }

    /**
     * Each ShinyView casts its context to Activity, so this layout must be created with an
     * Activity context or construction throws ClassCastException.
     */
    public ShinyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both circles are created once and reused; starting GONE means they take no space in
        // layout and draw nothing.
        viewShiny1 = new ShinyView(context);
        viewShiny1.setVisibility(View.GONE);
        addView(viewShiny1);
        viewShiny2 = new ShinyView(context);
        viewShiny2.setVisibility(View.GONE);
        addView(viewShiny2);
    }

    public void setDispatchTouchEventListener(DispatchTouchEventListener dispatchTouchEventListener) {
        this.dispatchTouchEventListener = dispatchTouchEventListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener sees each event before the children do, and its result is ignored, so it
        // can observe but cannot consume events.
        if (dispatchTouchEventListener != null) dispatchTouchEventListener.onDispatchTouchEvent(ev);
        // 请勿修改这里的false
        if (false) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    s1 = viewShiny1;
                    s2 = viewShiny2;
                    s1.setTranslationX(ev.getX(0) - viewShiny1.halfWidth);
                    s1.setTranslationY(ev.getY(0) - viewShiny1.halfWidth);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (s1.getVisibility() != VISIBLE) {
                        s1.setVisibility(VISIBLE);
                    }
                    s1.animator.start();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (s1.getVisibility() != VISIBLE) {
                        s1.setVisibility(VISIBLE);
                    }
                    s1.setTranslationX(ev.getX(0) - viewShiny1.halfWidth);
                    s1.setTranslationY(ev.getY(0) - viewShiny1.halfWidth);
                    if (ev.getPointerCount() > 1) {
                        if (s2.getVisibility() != VISIBLE) {
                            s2.setVisibility(VISIBLE);
                        }
                        s2.setTranslationX(ev.getX(1) - viewShiny2.halfWidth);
                        s2.setTranslationY(ev.getY(1) - viewShiny2.halfWidth);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    if (ev.getPointerCount() == 2) {
                        if (ev.getActionIndex() == 0) {
                            s1.animator.start();
                            s1 = viewShiny2;
                        } else {
                            if (s2.getVisibility() != VISIBLE) {
                                s2.setVisibility(VISIBLE);
                            }
                            s2.animator.start();
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (ev.getActionIndex() == 0) {
                        s1 = viewShiny1;
                    }
                    break;
            }
        }
        // Consumption is decided entirely by the normal FrameLayout dispatch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for ACTION_DOWN makes this layout the gesture's target when no child
        // consumes the down, so later MOVE and UP events of that gesture still reach it; all other
        // actions get the default handling.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Fixed-size white circle whose animator scales it up while fading it out, then hides it.
     */
    public static class ShinyView extends View {
        private final Paint paint = new Paint();
        private int shinyWidth;
        private int halfWidth;
        private ValueAnimator animator;

        public ShinyView(Context context) {
            super(context);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            paint.setAntiAlias(true);
            // 获取分辨率显示对象
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            // 获取屏幕的分辨率
            wm.getDefaultDisplay().getMetrics(outMetrics);
            // The diameter is 10% of the screen width when BaseUtils.isScreenVertical is true,
            // else 10% of the height; for example widthPixels 1080 gives 108 and halfWidth 54, and
            // a float result like 107.9 truncates to 107.
            shinyWidth = (int) (BaseUtils.isScreenVertical((Activity) context) ? outMetrics.widthPixels * 0.1f : outMetrics.heightPixels * 0.1f);
            halfWidth = shinyWidth / 2;
            // Scale runs from 1.0 to 1.5 over 400 ms, and DecelerateInterpolator with factor 2
            // front-loads the change more strongly than the default factor of 1.
            animator = ValueAnimator.ofFloat(1.0f, 1.5f).setDuration(400);
            animator.setInterpolator(new DecelerateInterpolator(2));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Scale and alpha move together from the interpolated fraction f: scale is 1 +
                    // 0.5f and alpha is 1 - f, so at f = 0.5 the circle is 1.25x at half opacity.
                    float scalValue = (float) animation.getAnimatedValue();
                    float fractionValue = animation.getAnimatedFraction();
                    setScaleX(scalValue);
                    setScaleY(scalValue);
                    setAlpha(1f - fractionValue);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hiding takes the finished circle out of drawing and layout until it is made
                    // visible again.
                    setVisibility(GONE);
                    // 恢复默认值，避免影响下个动画
                    setAlpha(1f);
                    setScaleX(1f);
                    setScaleY(1f);
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the parent's constraints and always measures as a shinyWidth square.
            setMeasuredDimension(shinyWidth, shinyWidth);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            // Integer division centers the circle; for a width of 107 the center and radius are
            // both 53.
            canvas.drawCircle(shinyWidth / 2, shinyWidth / 2, shinyWidth / 2, paint);
        }
    }

    public interface DispatchTouchEventListener{
        void onDispatchTouchEvent(MotionEvent ev);
    }
}

/*
 * Lets the user drag the view sideways on the screen while keeping an 8 dp margin on each side. It
 * reports the left edge through MyCallBack: getPosition on every move, and getPosition2 with the
 * final left edge when the finger lifts or the gesture is cancelled. Position changes are applied
 * directly with layout(), not through layout params.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.ScreenUtils;

import java.math.BigDecimal;

public class MyTextView extends TextView {

    private MyCallBack callBack;
    private int screenWidth;
    private Context context;
    /**
     * bianju is the 8 dp edge margin in pixels; leftz holds the last left edge set while dragging.
     */
    private int leftz, bianju;
    private int mAction, mState;
    private final int STATE_MOVE = 1;
    private final int STATE_STOP = 0;
    private int currentX = 0;
    private int previousX = 0;

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mState = STATE_STOP;
        this.context = context;
        init();
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        init();
    }


    private void init() {
        screenWidth = ScreenUtils.getScreenWidth(context);
        bianju = DensityUtils.dip2px(context, 8);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mAction = event.getAction();
        currentX = ((int) event.getX());

        switch (mAction) {
            case MotionEvent.ACTION_DOWN:
                mState = STATE_MOVE;
                previousX = currentX;
                break;
            case MotionEvent.ACTION_MOVE:
                mState = STATE_MOVE;
                int detelX = (currentX - previousX);
                int mTop = getTop();
                int mLeft = getLeft();
                int left = detelX + mLeft;
                int right = 0;
                // Clamps left to [bianju, screenWidth - bianju - width]. For example, a 1080 px
                // screen, a 24 px margin and a 200 px width allow left to range from 24 to 856.
                if (left <= bianju) {
                    left = bianju;
                } else if (left >= (screenWidth - (bianju + getWidth()))) {
                    left = (screenWidth - (bianju + getWidth()));
                }
                right = left + getWidth();
                //重新设置控件的左上右下位置坐标
                layout(left, mTop, right, mTop + getHeight());
                //通过回调暴露当前左边位置
                callBack.getPosition(left);
                leftz = left;
                // Leaves previousX at its down value. getX is measured in the view's own
                // coordinates and the view has just moved by detelX, so the finger's offset from
                // that point is the next delta.
                previousX = currentX - detelX;
                break;
            case MotionEvent.ACTION_UP:
                mState = STATE_STOP;
                callBack.getPosition2(getLeft());
                break;
            case MotionEvent.ACTION_CANCEL:
                mState = STATE_STOP;
                callBack.getPosition2(getLeft());
                break;
        }

        // Every touch is consumed, so TextView's own touch handling never runs.
        return true;
    }

    /**
     * Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3.
     */
    private int getInt(double d) {
        BigDecimal b = new BigDecimal(d);
        int f1 = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        return f1;
    }


    /**
     * Must be set before the first touch, because onTouchEvent calls the callback on every move,
     * up and cancel.
     */
    public void setonCallBackListener(MyCallBack callBack) {
        this.callBack = callBack;
    }
}

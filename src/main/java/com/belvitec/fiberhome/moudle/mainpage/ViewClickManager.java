/*
 * Detects taps on registered child views of a CustomTouchFrameLayout by watching the layout's
 * dispatched events. On down it records the raw position and time. On up it counts a tap when the
 * pointer moved less than clickDetalDis on each axis within clickDetalTime. Each registered view's
 * own touch listener stores its latest raw position and time in a TouchViewEvent tag. The first
 * view, other than the disabled one, whose stored position equals the down position gets its click
 * listener called.
 */
package com.belvitec.fiberhome.moudle.mainpage;

import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.belvitec.fiberhome.common.view.CustomTouchFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewClickManager {
    private long downT;
    private float downX,downY;
    /**
     * Tap limits set in initDetal: up must come within 300 ms of down, and the pointer must move
     * less than 20 px on each axis.
     */
    private long clickDetalTime;
    private int clickDetalDis;
    private List<View> clickViews;//点击事件处理的view
    private View disableView;//点击时不处理的view

    public ViewClickManager(@NonNull CustomTouchFrameLayout lay){
        clickViews = new ArrayList<>();
        lay.addDispatchHook(hook);

        initDetal();
    }

    private void initDetal() {
        clickDetalTime = 300;
        clickDetalDis = 20;
    }

    private CustomTouchFrameLayout.IDispatchHook hook = new CustomTouchFrameLayout.IDispatchHook() {
        @Override
        public void dispatchHookCallback(MotionEvent ev) {
            switch (ev.getAction()){
                case MotionEvent.ACTION_DOWN:{
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                    downT = System.currentTimeMillis();
                    break;
                }
                case MotionEvent.ACTION_UP:{
                    // All three limits are strict. For example, a 20 px move or a 300 ms press is
                    // not a tap.
                    if(Math.abs(ev.getRawX()-downX)<clickDetalDis &&
                            Math.abs(ev.getRawY()-downY)<clickDetalDis &&
                            (System.currentTimeMillis()-downT)<clickDetalTime){//CLICK
                        for(View v : clickViews){
                            if(v.equals(disableView)){//点击指定的view
                                continue;
                            }
                            // The tag is cast without a check, so a view added through addView
                            // must not have its tag replaced elsewhere.
                            TouchViewEvent event = (TouchViewEvent) v.getTag();
                            // Matching requires exact float equality with the hook's down
                            // position. Only the first match fires because of the break.
                            if(event.rawX == downX && event.rawY == downY && (event.time-downT)<clickDetalTime){
                                event.listener.onClick(v);
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * 添加需要处理点击事件的view
     * @param v 目标view
     * @param listener 点击事件处理监听
     */
    public void addView(@NonNull View v, @NonNull View.OnClickListener listener){
        // The view's touch listener and tag are overwritten, so one view can hold only one
        // listener here.
        v.setOnTouchListener(touchListener);
        v.setTag(new TouchViewEvent(listener));
        clickViews.add(v);
    }

    /**
     * 指定点击事件不生效的view
     * @param v 目标view
     */
    public void setDisableView(View v){
        disableView = v;
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            TouchViewEvent event = (TouchViewEvent) view.getTag();
            event.rawX = motionEvent.getRawX();
            event.rawY = motionEvent.getRawY();
            event.time = System.currentTimeMillis();
            // Returning false lets the view's normal touch handling go on; the listener only
            // records data.
            return false;
        }
    };

    static class TouchViewEvent {
        float rawX, rawY;
        long time;
        View.OnClickListener listener;

        TouchViewEvent(View.OnClickListener l){
            listener = l;
        }
    }
}

/*
 * Lets outside code watch every touch event that reaches this FrameLayout. Each event is handed to
 * every registered hook in the order added, then the normal dispatch runs and its result is
 * returned.
 */
package com.belvitec.fiberhome.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 代理FrameLayout的触摸事件分发，先通知已注册的钩子
 */
public class CustomTouchFrameLayout extends FrameLayout {

    private List<IDispatchHook> dispatchHookList = new ArrayList<>();

    public CustomTouchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    public void addDispatchHook(IDispatchHook dispatchHook) {
        dispatchHookList.add(dispatchHook);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchHookList != null) {
            for (IDispatchHook dispatchHook : dispatchHookList) {
                // Hooks return nothing, so they observe without consuming the event; a hook added
                // twice runs twice.
                dispatchHook.dispatchHookCallback(ev);
            }
        }
        return dispatchTouchEventSuper(ev);
    }

    /**
     * Runs the plain FrameLayout dispatch without calling any hook.
     */
    public boolean dispatchTouchEventSuper(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public interface IDispatchHook {
        void dispatchHookCallback(MotionEvent ev);
    }
}

/*
 * Lets outside code observe each touch event arriving at this LinearLayout. Registered hooks are
 * called in insertion order before the normal dispatch, whose result is returned unchanged.
 */
package com.belvitec.fiberhome.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class CustomTouchLinearLayout extends LinearLayout {

    private List<IDispatchHook> dispatchHookList = new ArrayList<>();

    public CustomTouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    public void addDispatchHook(IDispatchHook dispatchHook) {
        dispatchHookList.add(dispatchHook);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchHookList != null) {
            for (IDispatchHook dispatchHook : dispatchHookList) {
                // A hook cannot consume or cancel the event; adding the same hook twice calls it
                // twice.
                dispatchHook.dispatchHookCallback(ev);
            }
        }
        return dispatchTouchEventSuper(ev);
    }

    /**
     * Dispatches normally while bypassing every hook.
     */
    public boolean dispatchTouchEventSuper(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public interface IDispatchHook {
        void dispatchHookCallback(MotionEvent ev);
    }
}

/*
 * Adds no behaviour of its own; both constructors pass straight to the platform Switch, so it acts
 * exactly like that widget.
 */
package com.belvitec.fiberhome.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 开关控件，选中状态变化时回调 CompoundButton.OnCheckedChangeListener
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

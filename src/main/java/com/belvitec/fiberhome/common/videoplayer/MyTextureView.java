/*
 * TextureView subclass that only adds the two standard constructors, so it can be created in code
 * or from XML layouts.
 */
package com.belvitec.fiberhome.common.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 相机预览用的 TextureView
 */
public class MyTextureView extends TextureView {

    public MyTextureView(Context context) {
        super(context);
    }

    public MyTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Sets up a WebView once at construction: JavaScript is on, UTF-8 is the default text encoding and
 * both scrollbars are hidden. It adds no loading methods, so callers use the platform WebView
 * calls.
 */
package com.belvitec.fiberhome.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 展示一段 HTML 内容的 WebView（内容由外层布局滚动，自身不显示滚动条）
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        this(context, null);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }
}

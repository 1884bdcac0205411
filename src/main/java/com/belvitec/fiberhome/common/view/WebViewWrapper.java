/*
 * Configures a WebView with JavaScript and UTF-8 as the default encoding. loadData chooses between
 * opening a URL and rendering the string as HTML, and setTextSize turns a percentage into text
 * zoom.
 */
package com.belvitec.fiberhome.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 资讯正文 WebView：内容可以是网址或 HTML，字号按百分比缩放
 */
public class WebViewWrapper extends WebView {

    public WebViewWrapper(Context context) {
        this(context, null);
    }

    public WebViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
    }

    /** 网址直接打开，其他内容当作 HTML 显示 */
    public void loadData(String content) {
        // Null is ignored; an empty string is rendered as an empty HTML page.
        if (content == null) {
            return;
        }
        String lower = content.trim().toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file://")) {
            // Opens the trimmed original string, so the case of the path is kept.
            loadUrl(content.trim());
        } else {
            // With a null base URL, relative links and resources in the HTML have no site to
            // resolve against.
            loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
    }

    /** @param percent 字号百分比，100 为正常大小 */
    public void setTextSize(int percent) {
        // Applies to the page now shown and to later loads; 150 shows text at one and a half times
        // normal size.
        getSettings().setTextZoom(percent);
    }
}

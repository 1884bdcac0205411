/*
 * Opens the prize page URL from the "url" extra in a WebView with JavaScript on, and keeps the
 * title bar in step with the loaded page's title.
 */
package com.belvitec.fiberhome.moudle.me;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;

/**
 * 扫描领奖二维码后打开的领奖页（CaptureResult 传入 url，已带 userid、username）
 */
public class PayActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        titleView.setTitle("领奖");
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Each page title the WebView reports replaces the fixed title set above.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setTitle(title);
            }
        });
    }

    @Override
    protected void initData() {
        // The URL is loaded exactly as passed in; nothing is added to it here.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

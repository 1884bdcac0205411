/*
 * Shows a learning web page in a WebView. startActivity packs a string and a flag into the Intent.
 * initData then either loads that string as a URL or posts an AUTO_LOGIN_LEARN request and loads
 * the url the server returns. Back presses step back through the page history before leaving the
 * activity.
 */
package com.belvitec.fiberhome.moudle.mainpage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.AUTO_LOGIN_LEARN;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;

/**
 * 随处学习：首页快捷入口打开的学习网页。
 * isget 为 true 时先用入口的 msgid 向服务器换取免登录地址（无 msgid 时用 AUTO_LOGIN_LEARN），否则直接打开入口的 url。
 */
public class LoveStudyActivity extends BaseActivity {

    private WebView webView;

    public static void startActivity(Context context, String msgIdOrUrl, boolean isget) {
        Intent intent = new Intent(context, LoveStudyActivity.class);
        // The same extra holds either a request msgId or a page URL, depending on isget.
        intent.putExtra("value", msgIdOrUrl);
        intent.putExtra("isget", isget);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_love_study;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        titleView.setTitle("随处学习");
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        String value = getIntent().getStringExtra("value");
        // Only a non-empty value with isget false is loaded directly. An empty value falls through
        // to the server request even when isget is false.
        if (!getIntent().getBooleanExtra("isget", false) && !TextUtils.isEmpty(value)) {
            webView.loadUrl(value);
            return;
        }
        AUTO_LOGIN_LEARN request = new AUTO_LOGIN_LEARN();
        // Without a value, the request keeps the msgId that AUTO_LOGIN_LEARN is constructed with.
        if (!TextUtils.isEmpty(value)) {
            request.msgId = value;
        }
        showLoadingDialog();
        MyHttpUtils.post(false, Servers.server_network_user, request, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // Dismissed before parsing, so the dialog closes even when the reply cannot be
                // parsed.
                dismissLoadingDialog();
                LearnResponse response = GsonUtils.fromJson(result, LearnResponse.class);
                // isActDestroyed stops the callback from touching the WebView once the activity is
                // gone.
                if (response == null || isActDestroyed) {
                    return;
                }
                if (response.code == 0 && response.resultMap != null && !TextUtils.isEmpty(response.resultMap.url)) {
                    webView.loadUrl(response.resultMap.url);
                } else {
                    showToast(response.message);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /** 免登录学习地址 */
    static class LearnResponse extends BaseResponse {
        ResultMap resultMap;

        static class ResultMap {
            String url;
        }
    }
}

/*
 * Shows the experience-points page in a WebView, passing the user, a family flag and the server
 * bases as query parameters.
 */
package com.belvitec.fiberhome.moudle.me;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;

/**
 * 经验值（积分）页：服务器的 score.html，参数同财富页 MyRichesActivity；
 * 传入 id 时查看家人的，否则查看自己的
 */
public class MyIntegralActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_my_integral;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        titleView.setTitle("经验值");
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        String id = getIntent().getStringExtra("id");
        // Any id extra, even an empty string, counts as a family view. Without one, the inherited
        // userId of the logged-in user is used.
        boolean isFamily = id != null;
        // For an id "12" this gives score page
        // ?userId=12&isFamily=true&baseurl=host/&resources=resource URL.
        webView.loadUrl(Servers.jifen + "?userId=" + (isFamily ? id : userId) + "&isFamily=" + isFamily
                + "&baseurl=" + Servers.SERVER_HOST + "/&resources=" + ResServer.getCorpResUrl());
    }
}

/*
 * Shows a web page in a WebViewWrapper, built from Servers.rich with query parameters for the user
 * id, an isFamily flag, the server host and the resource URL. Links the page opens are loaded in
 * the same view. A page error shows a toast, and an SSL error stops the load.
 */
package com.belvitec.fiberhome.moudle.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.view.WebViewWrapper;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.util.ToastUtil;

public class MyRichesActivity extends BaseActivity {
	private String id;
	private WebViewWrapper mWebViewWrapper;
	/**
	 * Sent as the isFamily query parameter.
	 */
	private boolean isFamily =true;

	public static void startAtivity(Context context) {
		// Starts the activity with no extras, so initView takes the fallback branch.
		Intent intent = new Intent(context, MyRichesActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_myriches;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		mWebViewWrapper = (WebViewWrapper) findViewById(R.id.webview);
		titleView.setBackGround2(Color.parseColor("#FF5757"));
		
		try
		{
			// With no extras, getExtras() returns null and the call throws, which leads to the
			// catch branch. Extras without an "id" key give a null id while isFamily stays true.
			id= getIntent().getExtras().getString("id");
			isFamily=true;
		} catch (Exception e)
		{
			// Fallback to the current user: isFamily ends up as the inverse of isfiberhome.
			id = userId;
			isFamily = false;
			if(!MyApplication.getApplication().getUserInfo().isfiberhome){
				isFamily = true;
			}
		}
		mWebViewWrapper.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(view, url);// 载入网页
				// Returning true after loading the URL here keeps navigation inside this view.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissLoadingView();
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				ToastUtil.showShort(context, R.string.net_error);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书校验失败时不继续加载
				handler.cancel();
			}
		});
		// Passing a WebViewWrapper selects the WebViewWrapper overload of loadurl. For example,
		// with id 42 and isFamily false, the query starts "?userId=42&isFamily=false".
		loadurl(mWebViewWrapper, Servers.rich+"?userId="+id+"&isFamily="+isFamily+"&baseurl="+Servers.SERVER_HOST+"/&resources="+ResServer.getCorpResUrl());
	}
	
	/**
	 * 再webview中加载网页
	 */
	public void loadurl(WebView view, String url) {
		view.loadUrl(url);
	}

	/**
	 * 再webview中加载网页
	 */
	public void loadurl(WebViewWrapper view, String url) {
		view.loadUrl(url);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

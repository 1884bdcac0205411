/*
 * Shows a web page in a WebView and turns special link addresses from that page into native
 * actions: closing the screen, opening the QR scanner, or opening order details. startActivity
 * passes the start address as the "url" extra, which initView reads and loads after fitting a
 * client that intercepts every navigation. The network state, checked again on each finished page
 * and on each back press, decides whether the page or an error image shows.
 */
package com.belvitec.fiberhome.moudle.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.util.CaptureResult;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.obsessive.zbar.CaptureActivity;

public class OrderActivity extends BaseActivity  {

	private WebView webview;	
	private View view_net_error;
	@Override
	protected int setContentViewResId() {
		return R.layout.activity_order;
	}
	

	@Override
	protected void initView() {
		addLeftReturnMenu();
		String url = getIntent().getStringExtra("url");
		LogUtil.i(url);
		
		view_net_error = findViewById(R.id.view_net_error);
		// Retries by reloading the WebView's current address; webview is assigned a few lines
		// below, before any tap can arrive.
		view_net_error.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				loadurl(webview, webview.getUrl());
			}
		});
		
		webview = (WebView) findViewById(R.id.webview);
		WebSettings seting = webview.getSettings();

		// The cache mode is chosen once, at start; if there is no network then, cached copies are
		// read first.
		if (NetUtils.hasNetwork(this)) {
			seting.setCacheMode(WebSettings.LOAD_DEFAULT); // 缓存
		} else {
			seting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 优先读取本地缓存数据
		}
	
		seting.setJavaScriptEnabled(true);
		seting.setLoadWithOverviewMode(true);

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Specific addresses are tested before general ones because they share prefixes:
				// ".../back-to-native-orders/?cancel=1" also contains
				// ".../back-to-native-orders/", so checking the plain form first would lose
				// isCancel=true.
				if (url.equals("http://belvitec-h5-back-to-native-scan-push/")) {
					finish();
				} else if (url.contains("http://belvitec-h5-back-to-native-scan/")) {// 打开扫描二维码界面指令
					Intent intent = new Intent(OrderActivity.this, CaptureActivity.class);
					startActivityForResult(intent, 1);
					CaptureActivity.setEnterAnimation(OrderActivity.this);
				} else if (url.contains("http://belvitec-h5-back-to-native-orders/?cancel=1")) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("isCancel", true);
					IntentUtil.goToActivity(OrderActivity.this, OrderDetailInfoActivity.class, bundle);
				}  else if (url.contains("http://belvitec-h5-back-to-native-orders/?cancel=0")) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("isCancel", false);
					IntentUtil.goToActivity(OrderActivity.this, OrderDetailInfoActivity.class, bundle);
				} else if (url.contains("http://belvitec-h5-back-to-native-orders/")) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("isCancel", false);
					IntentUtil.goToActivity(OrderActivity.this, OrderDetailInfoActivity.class, bundle);
				} else if (url.contains("http://belvitec-h5-back-to-native/")) {
					finish();
				} else {
					// Every other address loads in this same view.
					loadurl(view, url);
				}
				// Returning true stops the WebView from loading the address itself, so ordinary
				// pages load only through loadurl.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissLoadingView();
				// Offline, the title bar and error image replace the page; online, the title bar
				// is hidden so the page fills the screen.
				if (!NetUtils.hasNetwork(OrderActivity.this)) {//展示网络错误提示图片
					OrderActivity.this.titleView.setVisibility(View.VISIBLE);
					webview.setVisibility(View.GONE);
					view_net_error.setVisibility(View.VISIBLE);
				} else {
					OrderActivity.this.titleView.setVisibility(View.GONE);
					webview.setVisibility(View.VISIBLE);
					view_net_error.setVisibility(View.GONE);
					super.onPageFinished(view, url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				ToastUtil.showShort(context, R.string.net_error);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling stops loading any page whose certificate fails to verify.
				handler.cancel();
			}
		});
		loadurl(webview, url);
	}

	@Override
	protected void initData() {
	}

	public void loadurl(WebView view, String url) {
		view.loadUrl(url);
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are removed before destroy; the null check covers a WebView that was never
		// assigned.
		if (webview != null) {
			webview.removeAllViews();
			webview.destroy();
		}
	}

	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 is read as a scan carrying its decoded text under "result", which
		// CaptureResult handles; other codes are ignored.
		switch (resultCode) {// 处理扫描结果
		case 1:
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			CaptureResult.handleResult(this, scanResult);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Back is always consumed here: offline it closes the screen, and so does any page outside
		// the server host.
		if (!NetUtils.hasNetwork(this)) {
			finish();
		} else {
			String url = webview.getUrl();
			if (url != null) {
				if (url.contains(Servers.SERVER_HOST)) {
					// On the server host, an address containing "finish" closes the screen;
					// otherwise the page's back_back() script goes back. A null address does
					// nothing.
					if (url.contains("finish")) {// 有“finish”的网页关闭当前网页
						finish();
					} else {
						webview.loadUrl("javascript:back_back()");//返回上一页
					}
				} else {
					finish();
				}
			}
		}
		return true;
	}


	/**
	 * Entry point for other screens; url becomes the page that initView loads.
	 */
	public static void startActivity(Context context, String url) {
		Intent intent = new Intent(context, OrderActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
}

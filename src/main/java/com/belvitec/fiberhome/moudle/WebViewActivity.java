/*
 * Shows a web page inside the app, using an address from the launch intent: a shop item's
 * detailurl, a trimmed URL string, or raw HTML when the text does not look like an address. The
 * static startActivity overloads pack the extras; initView reads them, normalizes the URL,
 * configures the WebView and installs a client whose shouldOverrideUrlLoading treats special
 * pseudo-URLs as commands from the page. Those commands can copy text, change the title or right
 * menu (parseurl for one command, parseurl2 for a list), open other screens, scan or close. The
 * back arrow and onBackPressed share the canback, noNet and isFiberhome flags to choose between
 * web history, the page's back_back() script and finishing. Shareable shop items get a MoreOperUI
 * menu whose listener builds a ShareModel from data.
 */
package com.belvitec.fiberhome.moudle;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvitec.R;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.response.ResponseShop;
import com.belvitec.fiberhome.model.ParseBean;
import com.belvitec.fiberhome.model.ParseUrlBean;
import com.belvitec.fiberhome.model.ShareModel;
import com.belvitec.fiberhome.moudle.mainpage.InfoActivity;
import com.belvitec.fiberhome.moudle.mainpage.MoreOperUI;
import com.belvitec.fiberhome.moudle.me.favorite.FavoriteHelper;
import com.belvitec.fiberhome.moudle.order.OrderDetailInfoActivity;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.moudle.shop.ShopActivity;
import com.belvitec.fiberhome.moudle.statistic.StatHelper;
import com.belvitec.fiberhome.util.CaptureResult;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.ParseUrlUtil;
import com.belvitec.fiberhome.util.ShareUtil;
import com.belvitec.fiberhome.util.SystemUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.obsessive.zbar.CaptureActivity;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewActivity extends BaseActivity {

    private WebView webview;

    /**
     * Read from the intent, but cleared in initView when the URL has no "?"; so while it stays
     * true, the URL carries userId and num_fiberhome and back presses may go to the page's
     * back_back() script.
     */
    private boolean isFiberhome;

    private Dialog dialog;

    /**
     * Set by onReceivedError and never reset here; once true, the back arrow and onBackPressed
     * both close the screen directly.
     */
    private boolean noNet;

    /**
     * Shown in place of the WebView when a page finishes while offline; tapping it reloads the
     * WebView's current URL.
     */
    private View view_net_error;

    //对于有分享标题数据的，用ObjList 的详情url
    private ResponseShop.ObjList data;
    //是否从商城进入的
    private boolean isShop;

    /**
     * Launch address after trimming, scheme prefixing and parameter appending; onBackPressed tests
     * this value for num_fiberhome, not the page currently shown.
     */
    private String url;

    /**
     * Defaults to true; false hides the whole title bar.
     */
    private boolean showTitle;

    /**
     * Created on the first share-menu tap and reused afterwards.
     */
    private MoreOperUI moreOperUI;

    /**
     * When empty, the WebChromeClient set in initView copies each page's title into the title bar
     * instead.
     */
    private String title;

    /**
     * Simple class name from the "activityName" extra; refreshBackActivity acts only when it
     * equals "WebViewActivity".
     */
    private String backAcvityClassName;
    /**
     * Id returned by a successful favorite and cleared after unfavoriting; when it is non-empty
     * the menu opens in the favorited state.
     */
    private String favId;

    /**
     * Launches with a URL string and no fixed title, so the page title fills the bar; showTitle
     * false hides the bar.
     */
    public static void startActivity(Context context, String url,
                                     boolean isFiberhome,
                                     boolean showTitle) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isFiberhome", isFiberhome);
        intent.putExtra("showTitle", showTitle);
        context.startActivity(intent);
    }

    /**
     * Launches for a shop item: its detailurl becomes the page, and isShop with data.canshare adds
     * the share menu button.
     */
    public static void startActivity(Context context,
                                     ResponseShop.ObjList data,
                                     boolean isFiberhome, boolean showTitle, boolean isShop) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("isFiberhome", isFiberhome);
        intent.putExtra("showTitle", showTitle);
        intent.putExtra("isShop", isShop);
        context.startActivity(intent);
    }

    /**
     * Launches with a fixed title, which stops the page title from replacing it.
     */
    public static void startActivity(Context context, String url,
                                     boolean isFiberhome,
                                     String title) {

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isFiberhome", isFiberhome);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Also passes activityName, so that leaving through onBackPressed can return to an existing
     * WebViewActivity with the "success" extra.
     */
    public static void startActivity(Context context, String url,
                                     boolean isFiberhome, String title,
                                     String backAcvityClassName) {

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isFiberhome", isFiberhome);
        intent.putExtra("title", title);
        intent.putExtra("activityName", backAcvityClassName);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initView() {
        webview = (WebView) findViewById(R.id.webview);
        //移除js通道
        SystemUtils.removeUnsafeJsIntf(webview);
        // A serialized item takes precedence over the url extra, and only its detailurl is used; a
        // null detailurl or a missing url extra closes the screen below before any setup.
        data = (ResponseShop.ObjList) getIntent().getSerializableExtra("data");
        if (data != null) {
            url = data.detailurl;
        } else {
            String extraUrl = getIntent().getStringExtra("url");
            url = extraUrl != null ? extraUrl.trim() : null;
        }

        if (url == null) {
            finish();
            return;
        }

        isFiberhome = getIntent().getBooleanExtra("isFiberhome",
                false);

        showTitle = getIntent().getBooleanExtra("showTitle", true);

        isShop = getIntent().getBooleanExtra("isShop", false);

        title = getIntent().getStringExtra("title");

        backAcvityClassName = getIntent().getStringExtra("activityName");

        if (!showTitle) {
            titleView.setVisibility(View.GONE);
        }

        // The share button is added only for shop launches whose item has canshare set; ShareSDK
        // is initialized on each tap, just before the menu opens.
        if (isShop) {
            //此url为分享的
            if (data.canshare) {
                titleView.addRightDrawableMenu(this, R.drawable.ic_menu, 20, 20, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShareSDK.initSDK(WebViewActivity.this);
                        showShareDialog();
                    }
                });
            }
        }

        //内容像网址时按url加载，否则作为html内容显示
        Pattern pattern = Pattern.compile("[^\\u4e00-\\u9fa5\\s~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f](http://|ftp://|https://|www){0,1}[^\\u4e00-\\u9fa5\\s]*?\\.(com|edu|gov|mil|org|biz|arpa|info|name|pro|aero|coop|museum|net|cn|me|tw|fr)[^\\u4e00-\\u9fa5\\s\u300a\u300b<>]*");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) { //考虑到有https的带s也这么做
                url = "http://" + url;
            }
        } else {
            dismissLoadingView();
            webview.loadDataWithBaseURL("about:blank", url, "text/html", "utf-8", null);
            return;
        }
        if (isFiberhome) {
            if (url.contains("?")) {
                url += ("&userId=" + MyApplication.getApplication().getUserId_2() + "&num_fiberhome=" + new Random().nextInt(88888888));
            } else {
                isFiberhome = false;
            }
        }

        // The back arrow checks in order: still loading or offline closes at once; on the tracked
        // host with web history, it goes back a page; otherwise it sends back_back() to the page
        // for isFiberhome, or defers to onBackPressed. Unlike onBackPressed, closing while loading
        // here does not call refreshBackActivity.
        titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                    //加载
                    finish();
                    return;
                }

                if (noNet || !NetUtils.hasNetwork(WebViewActivity.this)) {
                    //无网络，直接关掉
                    finish();
                    return;
                }

                if (canback) {
                    // After goBack, canback is recomputed from the WebView's URL, so it stays set
                    // only while the history still shows the tracked host.
                    if (webview.canGoBack()) {
                        webview.goBack();
                        if (webview.getUrl().contains("m.maizuo.com")) {
                            canback = true;
                        } else {
                            canback = false;
                        }
                        return;
                    } else {
                        canback = false;
                    }
                }

                if (isFiberhome) {
                    webview.loadUrl("javascript:back_back()");
                } else {
                    onBackPressed();
                }
            }
        });
        view_net_error = findViewById(R.id.view_net_error);

        view_net_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadurl(webview, webview.getUrl());
            }
        });

        // Online, the normal cache rules apply; offline, cached copies are preferred even when
        // stale, and the network is used only if nothing is cached.
        WebSettings webSet = webview.getSettings();
        if (NetUtils.hasNetwork(this)) {
            webSet.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {    //不可用
            webSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSet.setJavaScriptEnabled(true);
        webSet.setLoadWithOverviewMode(true);
        webSet.setDomStorageEnabled(true);

        // A fixed title wins; a WebChromeClient is installed only when there is none, so page
        // titles never overwrite a caller's title.
        if (!TextUtils.isEmpty(title)) {
            titleView.setTitle(title);
        } else {
            //Webclient会自动获取到titile
            webview.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    if (titleView != null) {
                        titleView.setTitle(title);
                    }
                }
            });
        }

        // Remote debugging is turned on only for debuggable builds; the call needs KitKat or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                titleView.updateRightText("");
                titleView.removeAllRightMenu(false);
                // Tested first because a batch URL also carries names such as native_setTitle in
                // its payload, and the next branch would otherwise treat it as a single command.
                if (url.startsWith("http://belvitec-back-to-native-new-fns")) {
                    parseurl2(url);
                } else if (url.contains("fn=native_copy") ||
                        url.contains("fn=native_setTitle") ||
                        url.contains("native_showOrHide") ||
                        url.contains("native_setTitle")) {
                    parseurl(url);
                } else if (url.contains("fn=native_shopOrderList")) {
                    //我的订单
                    InfoActivity.toActivity(WebViewActivity.this, 2, "我的订单");
                    finish();
                } else if (url.contains("fn=native_shopGoodsList")) {
                    // The goods list is restarted only while a ShopActivity still exists; either
                    // way this screen closes.
                    if (ActivityCollector.getActivity(ShopActivity.class) != null) {
                        ShopActivity.startActivity(WebViewActivity.this, "积分兑换");
                    }
                    finish();
                } else if (url.equals("http://belvitec-back-to-native-new/")) {
                    finish();
                } else if (url.equals("http://belvitec-h5-back-to-native-scan-push/")) {
                    finish();
                } else if (url.contains("http://belvitec-h5-back-to-native-scan/")) {
                    // Request code 1 opens the scanner; onActivityResult handles the scan by
                    // result code 1, whatever the request code.
                    Intent intent = new Intent(WebViewActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, 1);
                    CaptureActivity.setEnterAnimation(WebViewActivity.this);
                } else if (url.contains("http://belvitec-h5-back-to-native-orders/?cancel=1")) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isCancel", true);
                    IntentUtil.goToActivity(WebViewActivity.this, OrderDetailInfoActivity.class, bundle);

                } else if (url.contains("http://belvitec-h5-back-to-native-orders/?cancel=0")) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isCancel", false);
                    IntentUtil.goToActivity(WebViewActivity.this, OrderDetailInfoActivity.class, bundle);
                } else if (url.contains("http://belvitec-h5-back-to-native-orders/")) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isCancel", false);
                    IntentUtil.goToActivity(WebViewActivity.this, OrderDetailInfoActivity.class, bundle);
                } else if (url.contains("http://belvitec-h5-back-to-native/")) {
                    finish();
                } else {
                    // canback is set only for navigations the WebView performs itself, so back
                    // steps through web history only inside the tracked host.
                    if (url.contains("m.maizuo.com")) {
                        canback = true;
                    } else {
                        canback = false;
                    }
                    return false;
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Network is checked again each time a page finishes: offline hides the WebView
                // behind the error view, online restores it, so a successful reload from the error
                // view brings the page back.
                dismissLoadingView();
                if (!NetUtils.hasNetwork(WebViewActivity.this)) {
                    webview.setVisibility(View.GONE);
                    view_net_error.setVisibility(View.VISIBLE);
                } else {
                    webview.setVisibility(View.VISIBLE);
                    view_net_error.setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                ToastUtil.showShort(context, R.string.net_error);
                // After this, both back paths close the screen without trying web history or
                // back_back().
                noNet = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load, so the page is not shown.
                handler.cancel();
            }

        });

        // The loading view shown next is hidden in onPageFinished, or by the early return for HTML
        // content; while it is visible, back closes the screen.
        loadurl(webview, url);

        showLoadingView();
    }

    @Override
    protected void initData() {

    }

    private View rightView;
    private TextView tv_content;
    private TextView tv_num;

    /**
     * 处理网页调用的原生功能（复制、设置标题、显示或隐藏右侧菜单）
     */
    private void parseurl(String url) {
        try {
            // The whole URL is decoded before ParseUrlUtil.URLRequest splits it, and the "param"
            // value is parsed as JSON into ParseUrlBean (str, hide, type). For example, a URL
            // containing native_setTitle with param {"str":"A"} sets the title to "A".
            String decodedUrl = URLDecoder.decode(url, "UTF-8");

            Map<String, String> request = ParseUrlUtil.URLRequest(decodedUrl);
            String temp;
            if (request != null && request.size() > 0) {
                temp = request.get("param");
                ParseUrlBean bean = new Gson().fromJson(temp, ParseUrlBean.class);
                // The command is chosen by testing the raw URL, in order: copy, set title, then
                // show or hide.
                if (url.contains("native_copy")) {
                    parssData2Clipboard(bean.str);
                } else if (url.contains("native_setTitle")) {  //native_setTitle
                    titleView.setTitle(bean.str);
                } else if (url.contains("native_showOrHide")) {
                    // hide 0 only clears the right side; otherwise it clears and then adds the
                    // counter view for type 1 or the "确认码" text for type 2, while any other type
                    // leaves the side empty.
                    if (bean.hide == 0) {
                        titleView.updateRightText("");
                        titleView.removeAllRightMenu(false);
                    } else {
                        titleView.updateRightText("");
                        titleView.removeAllRightMenu(false);
                        if (bean.type == 1) {
                            titleView.removeAllRightMenu(false);
                            // The counter view is inflated once and reused; its tap, like the type
                            // 2 text, calls the page's right() function.
                            if (rightView == null) {
                                rightView = View.inflate(this, R.layout.view_jie, null);
                                tv_content = (TextView) rightView.findViewById(R.id.tv_content);
                                tv_num = (TextView) rightView.findViewById(R.id.tv_num);
                                rightView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        webview.loadUrl("javascript:right()");
                                    }
                                });
                            }
                            titleView.addRightMenuWidthOriginal(rightView);
                            tv_content.setText("未还物品");
                            // The count badge is hidden when str is empty; str "3" shows "3"
                            // beside the label.
                            if (TextUtils.isEmpty(bean.str)) {
                                tv_num.setVisibility(View.GONE);
                            } else {
                                tv_num.setVisibility(View.VISIBLE);
                            }
                            tv_num.setText(bean.str);
                        } else if (bean.type == 2) {
                            //"确认码"
                            titleView.addRightText(this, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    webview.loadUrl("javascript:right()");
                                }
                            }, "确认码");
                        }
                    }
                } else if (url.contains("native_setTitle")) {
                    titleView.setTitle(bean.str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 处理网页一次调用的多个原生功能（fns 列表）
     */
    private void parseurl2(String url) {
        try {
            String content = "";
            // The fns value holds a JSON array of items with fn and param; each param is
            // URL-decoded again and parsed into ParseUrlBean, and the items run in list order, so
            // later title or menu changes replace earlier ones.
            url = URLDecoder.decode(url, "UTF-8");

            Map<String, String> request = ParseUrlUtil.URLRequest(url);
            String fns;
            if (request != null && request.size() > 0) {
                fns = request.get("fns");
                URLDecoder.decode(fns, "UTF-8");

                Type listType = new TypeToken<ArrayList<ParseBean>>() {
                }.getType();
                List<ParseBean> list = new Gson().fromJson(fns, listType);
                // A missing fns yields a null list and goes to the catch; an exception in one item
                // also stops every item after it.
                for (ParseBean parseBean : list) {
                    content = URLDecoder.decode(parseBean.param, "UTF-8");
                    ParseUrlBean bean = new Gson().fromJson(content, ParseUrlBean.class);
                    if (parseBean.fn.contains("native_copy")) {
                        parssData2Clipboard(bean.str);
                    } else if (parseBean.fn.contains("native_setTitle")) {  //native_setTitle
                        titleView.setTitle(bean.str);
                    } else if (parseBean.fn.contains("native_showOrHide")) {
                        if (bean.hide == 0) {
                            titleView.updateRightText("");
                            titleView.removeAllRightMenu(false);
                        } else {
                            titleView.updateRightText("");
                            titleView.removeAllRightMenu(false);
                            if (bean.type == 1) {
                                titleView.removeAllRightMenu(false);
                                if (rightView == null) {
                                    rightView = View.inflate(this, R.layout.view_jie, null);
                                    tv_content = (TextView) rightView.findViewById(R.id.tv_content);
                                    tv_num = (TextView) rightView.findViewById(R.id.tv_num);
                                    rightView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            webview.loadUrl("javascript:right()");
                                        }
                                    });
                                }
                                titleView.addRightMenuWidthOriginal(rightView);
                                tv_content.setText("未还物品");
                                if (TextUtils.isEmpty(bean.str)) {
                                    tv_num.setVisibility(View.GONE);
                                } else {
                                    tv_num.setVisibility(View.VISIBLE);
                                }
                                tv_num.setText(bean.str);
                            } else if (bean.type == 2) {
                                //"确认码"
                                titleView.addRightText(this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        webview.loadUrl("javascript:right()");
                                    }
                                }, "确认码");
                            }
                        }
                    } else if (parseBean.fn.contains("native_setTitle") || parseBean.fn.contains("native_settitle")) {
                        titleView.setTitle(bean.str);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Used only to delay closing the share result dialog; onDestroy removes any pending callback.
     */
    private Handler handler = new Handler();

    public void loadurl(final WebView view, final String url) {
        view.loadUrl(url);
    }

    /**
     * Child views are removed before destroy, and the delayed dialog dismissal is dropped so it
     * cannot run after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webview != null) {
            webview.removeAllViews();
            webview.destroy();
        }
        handler.removeCallbacksAndMessages(null);
    }

    //在 m.maizuo.com 页面内时，返回键先走网页历史
    private boolean canback;

    /**
     * Checks in order: still loading closes, after refreshing the source screen; a recorded load
     * error closes; on the tracked host with history, it steps back; then the isFiberhome or plain
     * path decides.
     */
    @Override
    public void onBackPressed() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            //加载
            refreshBackActivity();
            finish();
            return;
        }

        if (noNet) {
            finish();
            return;
        }

        if (canback) {
            if (webview.canGoBack()) {
                webview.goBack();
                if (webview.getUrl().contains("m.maizuo.com")) {
                    canback = true;
                } else {
                    canback = false;
                }
                return;
            } else {
                canback = false;
            }
        }

        if (isFiberhome) {
            // isFiberhome stays true only when initView appended num_fiberhome, so this test
            // passes for it. back_back() is sent only when online and the shown page is on
            // Servers.SERVER_HOST; otherwise the screen closes without refreshBackActivity.
            if (url.contains("num_fiberhome")) {
                if (!NetUtils.hasNetwork(this)) {
                    finish();
                } else {
                    String url = webview.getUrl();
                    if (url == null) {
                        finish();
                    } else if (!url.contains(Servers.SERVER_HOST)) {
                        finish();
                    } else {
                        webview.loadUrl("javascript:back_back()");
                    }
                }
            }
        } else {
            // Plain pages use web history first, and only with none left do they refresh the
            // source screen and close.
            if (webview != null&&webview.canGoBack()) {
                webview.goBack();
            } else {
                refreshBackActivity();
                finish();
            }
        }
    }

    //返回时刷新来源的 WebViewActivity
    private void refreshBackActivity() {
        // For example, activityName "WebViewActivity" sends a new intent with success true; an
        // empty or any other name does nothing.
        if (!TextUtils.isEmpty(backAcvityClassName) &&
                backAcvityClassName.equals(WebViewActivity.class.getSimpleName())) {
            Intent i = new Intent(this, WebViewActivity.class);
            i.putExtra("success", true);
            //清除目标Activity之上的所有Activity并复用目标Activity
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }
    }

    /**
     * 调用剪贴板功能,复制完成
     *
     * @param str
     */
    public void parssData2Clipboard(String str) {
        // Null or empty text does nothing and shows no toast; otherwise the clip replaces the
        // clipboard under the fixed label "label".
        if (!TextUtils.isEmpty(str)) {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData cd = ClipData.newPlainText("label", str);
            clipboardManager.setPrimaryClip(cd);
            showToast("复制成功");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 is taken as a scan result, whatever the request code, and its "result"
        // string goes to CaptureResult.handleResult.
        if (resultCode == 1) {
            String result = data.getExtras().getString("result");
            CaptureResult.handleResult(this, result);
        } else if (requestCode == RedirectHelper.SHARE_REQUEST_CODE && data != null) {
            int result = data.getExtras().getInt("result");
            // Share result 1 shows the success dialog and calls ShareUtil.request; 2 shows the
            // failure dialog; other values show nothing, but the delayed close below still runs on
            // whatever dialog is held.
            switch (result) {
                case 1:
                    dialog = DialogUtil.getCustomeDialog2(this, "分享成功", R.drawable.ic_good);
                    ShareUtil.request(this);
                    dialog.show();
                    break;
                case 2:
                    dialog = DialogUtil.getCustomeDialog2(this, "分享失败", R.drawable.ic_false);
                    dialog.show();
                    break;
            }
            // The dialog closes 2000 ms later if it is still showing.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, 2000);
        }

    }

    //显示分享菜单
    private void showShareDialog() {
        // The menu is built once with onShareClickListener; its favorite state is refreshed from
        // favId each time it opens.
        if(moreOperUI==null) {
            moreOperUI = new MoreOperUI(this, false, onShareClickListener);
        }
        moreOperUI.setFavorite(!TextUtils.isEmpty(favId));
        moreOperUI.setShowShare(true);
        moreOperUI.setHideFavorite(true);
        moreOperUI.show();
    }

    /**
     * Serves every option in the share menu; offline it shows a toast and closes the menu, and
     * without data it does nothing and leaves the menu open.
     */
    private View.OnClickListener onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //校对网络
            if (!NetUtils.hasNetwork(context)) {
                ToastUtil.showShort(context, R.string.net_error);
                moreOperUI.dismiss();
                return;
            }
            if (data != null) {
                boolean isCompany = UserSession.session().hasCompanyInfo();
                // 点击时去初始化
                ShareModel shareModel = new ShareModel();
                ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
                quanziModel.targetType = 2;
                quanziModel.targetId = data.activityid;
                quanziModel.targetSubType = 8;
                String titleimage = null;
                try {
                    Gson gson = new Gson();
                    // imgurl is read as a JSON array and its first entry is used:
                    // "[\"a.png\",\"b.png\"]" gives "a.png", "[]" gives null, and a plain path
                    // that is not an array falls to the catch and is used as it is.
                    List<String> list = gson.fromJson(data.imgurl, List.class);
                    if (list != null && list.size() > 0) {
                        titleimage = list.get(0);
                    }
                } catch (Exception e) {
                    titleimage = data.imgurl;
                }
                quanziModel.imageUrl = ResServer.getAbsResUrl(titleimage, !isCompany);
                quanziModel.title = data.name;
                quanziModel.detailurl = data.detailurl;
                quanziModel.canshare = data.canshare;
                shareModel.quanziModel = quanziModel;
                quanziModel.id = data.id;

                shareModel.setTitle(data.name);
                shareModel.setImageUrl(ResServer.getAbsResUrl(titleimage, !isCompany));
                String shareUrl = CommonServer.getActivityShareUrl(data.id, data.activityid);
                shareModel.setUrl(shareUrl);

                // Each share channel also records a statistic with activityid, 2 and a channel
                // code from 1 to 4; the favorite actions show a loading dialog until their
                // callback arrives.
                switch (view.getId()) {
                    case R.id.lay_share_weixin:
                        ShareUtil.weixin(shareModel, WebViewActivity.this);
                        StatHelper.addInfoShare(data.activityid, 2, 2);
                        break;
                    case R.id.lay_share_wenxin_pyq:
                        ShareUtil.WechatMoments(shareModel, WebViewActivity.this);
                        StatHelper.addInfoShare(data.activityid, 2, 3);
                        break;
                    case R.id.lay_share_qq:
                        ShareUtil.qq(shareModel, WebViewActivity.this);
                        StatHelper.addInfoShare(data.activityid, 2, 4);
                        break;
                    case R.id.lay_share_quanzi:
                        RedirectHelper.intoRedirectForResult(WebViewActivity.this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
                        StatHelper.addInfoShare(data.activityid, 2, 1);
                        break;
                    case R.id.lay_favorite:
                        showLoadingDialog();
                        FavoriteHelper.setFavorite(2, data.activityid,
                                data.name, new FavoriteHelper.FavoriteCallBack() {
                                    @Override
                                    public void onSuccess(String result) {
                                        dismissLoadingDialog();
                                        FavoriteHelper.showFavoriteSuccess(WebViewActivity.this);
                                        favId = result;
                                    }

                                    @Override
                                    public void onFailed() {
                                        dismissLoadingDialog();
                                    }
                                });
                        break;

                    case R.id.lay_delfavorite:
                        showLoadingDialog();
                        FavoriteHelper.deleteFavorite(false, WebViewActivity.this, true, favId,
                                new FavoriteHelper.FavoriteCallBack() {
                                    @Override
                                    public void onSuccess(String result) {
                                        dismissLoadingDialog();
                                        ToastUtil.showShort(WebViewActivity.this, "收藏取消成功");
                                        favId = null;
                                    }

                                    @Override
                                    public void onFailed() {
                                        dismissLoadingDialog();
                                    }
                                });
                        break;
                }
                // The menu closes right after dispatch, before the favorite callbacks arrive.
                moreOperUI.dismiss();
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }
}

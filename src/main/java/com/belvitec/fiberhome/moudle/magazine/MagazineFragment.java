/*
 * Shows one magazine article in a fragment: it inflates and caches a root view, posts the article
 * id to the server, fills the title, author and comment toolbar from the reply, and loads the
 * article's HTML page into a WebView inside a scroll view. Touch and scroll callbacks share the
 * isShow and isbottom flags to decide when the comment toolbar and the host activity's title are
 * hidden or shown. Every request made is kept in a list so onDestroy can cancel them after
 * destroying the WebView. The host activity must be a MagazineDetailActivity, because several
 * callbacks cast getActivity() to that type.
 */
package com.belvitec.fiberhome.moudle.magazine;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.ARTICLE_DETAIL;
import com.belvitec.fiberhome.http.response.ActicleDetailResponse;
import com.belvitec.fiberhome.http.response.Response040;
import com.belvitec.fiberhome.moudle.mainpage.comment.CommentToolBar;
import com.belvitec.fiberhome.moudle.zixun.PhotoActivity222;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MagazineFragment extends Fragment {

    private View       rootView;
    private TextView   tx_act_comment_count;
    /**
     * Runs the delayed reset of isbottom; onDestroy clears its pending callbacks.
     */
    private Handler    handler = new Handler();
    private CommentToolBar commentToolBar;

    private WebView    webView;
    public Dialog      loadDialog;

    private String     id, share_img;
    private ObservableScrollView scrollView;
    /**
     * True until the first server reply arrives, so only the first load shows the loading dialog.
     */
    private boolean    isFrist = true;
    private View       netView;
    /**
     * Set for 500 ms after the scroll view reaches its end, so an upward fling right then does not
     * hide the toolbar.
     */
    private boolean    isbottom;
    /**
     * Tracks whether the comment toolbar and title are currently shown; touch and scroll handlers
     * both flip it.
     */
    private boolean    isShow  = true;
    /**
     * Every RequestCall created by getData, including retries, so onDestroy can cancel them all.
     */
    private List<RequestCall> project = new ArrayList<>();
    private TextView tv_title, tv_author;
    private ActicleDetailResponse.Article article;
    private String     targetType;
    private String     userId;

    private List<String> imagesUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused; when the fragment's view is recreated, the cached
        // view is detached from its old parent so it can be returned again without an
        // already-has-a-parent error.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_magazine_detail_item, container, false);
            // The fragment must be created with arguments holding an "id" string, otherwise
            // getArguments() or the id is null.
            id = getArguments().getString("id");
            initView();
            initData();
        } else {
            ViewGroup mRootParent = (ViewGroup) rootView.getParent();
            if (mRootParent != null) mRootParent.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        netView = rootView.findViewById(R.id.network_error_layout);
        tx_act_comment_count = (TextView) rootView.findViewById(R.id.tx_act_comment_count);
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_author = (TextView) rootView.findViewById(R.id.tv_author);
        commentToolBar = (CommentToolBar) rootView.findViewById(R.id.comment_toolbar);
        scrollView = (ObservableScrollView) rootView.findViewById(R.id.scrollview);
        webView = (WebView) rootView.findViewById(R.id.webview);
        userId = MyApplication.getApplication().getUserId_2();
        targetType = "4";
    }

    /**
     * Posts the article id, and on reply either shows the network error view (null result) or
     * fills the screen from a code 0 response; any other code only shows the server message as a
     * toast.
     */
    private void getData() {
        if (isFrist) {
            showLoadingDialog();
        }
        ARTICLE_DETAIL request = new ARTICLE_DETAIL();
        request.articleId = id;
        String requestString = new Gson().toJson(request);
        RequestCall p = MyHttpUtils.postCache(getActivity(), Servers.server_network_magazine, requestString,
                new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        // The dialog is closed 600 ms after any reply, even an error one.
                        rootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                            }
                        }, 600);
                        if (isFrist) {
                            isFrist = false;
                        }
                        if (result == null) {
                            netView.setVisibility(View.VISIBLE);
                            // Tapping the error view calls getData again, which adds another
                            // request to the list.
                            netView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getData();
                                }
                            });
                        } else {
                            if (netView.getVisibility() == View.VISIBLE) netView.setVisibility(View.GONE);
                            ActicleDetailResponse response = GsonUtils.fromJson(result, ActicleDetailResponse.class);
                            if (response != null) {
                                if (response.code == 0) {
                                    // The first image URL, if any, becomes the share image
                                    // returned by getShareImg.
                                    if (response.resultMap.imagesUrl != null && response.resultMap.imagesUrl.size() > 0)
                                        share_img = response.resultMap.imagesUrl.get(0);
                                    tv_title.setText(response.resultMap.article.title);
                                    if (!TextUtils.isEmpty(response.resultMap.article.author))
                                        tv_author.setText("文/" + response.resultMap.article.author);
                                    else
                                        tv_author.setVisibility(View.GONE);
                                    commentToolBar.setZanCount(response.resultMap.article.votecount);
                                    commentToolBar.setCommentCount(response.resultMap.article.commentcount);
                                    commentToolBar.setZaned(response.resultMap.article.getVote());
                                    article = response.resultMap.article;
                                    article.targetId = id;
                                    // The stored article gets the id as its target and a share URL
                                    // built from the id, which getNewsInfo then exposes.
                                    article.url = CommonServer.server_network_article_share + id;
                                    // For id "57" this loads SERVER_ARTICLE +
                                    // "/article/57/57.html".
                                    webView.loadUrl(
                                            CommonServer.SERVER_ARTICLE + "/article/" + id + "/" + id + ".html");
                                    // Posted so the scroll happens after layout, putting a newly
                                    // loaded article back at the top.
                                    scrollView.post(new Runnable() {
                                        public void run() {
                                            // 滚动回顶部
                                            scrollView.scrollTo(0, 0);
                                        }
                                    });
                                    // Kept for the image viewer; getPosition searches this list.
                                    imagesUrl = response.resultMap.imagesUrl;
                                } else {
                                    ToastUtil.showShort(getActivity(), response.message);
                                }
                            }
                        }
                    }
                });
        project.add(p);
    }
    
    /**
     * Returns the index of the tapped image URL in imagesUrl; with list ["a","b"] and uri "b" it
     * returns 1, and it returns 0 when the list is null or the URL is absent.
     */
    private int getPosition(String uri) {
        int i = 0;
        for (i = 0; imagesUrl != null && i < imagesUrl.size(); i++) {
            if (imagesUrl.get(i).equals(uri)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Wires the comment toolbar, WebView settings and touch and scroll callbacks, then starts the
     * first load; the callbacks must be set before getData so they are in place when content
     * arrives.
     */
    private void initData() {
        commentToolBar.setActivity(getActivity());
        commentToolBar.setToolBarEnable(true);
        commentToolBar.setNewsId(id, 0);
        commentToolBar.setTargetType(targetType);
        commentToolBar.setResponseListener(new CommentToolBar.CommentResponseListener() {
            @Override
            public void onComment(Response040.CommentList commentList) {

            }

            @Override
            public void onReply(int itemPosition, String commentId, Response040.Reply reply) {

            }
        });

        WebSettings webSettings = webView.getSettings();
        // The network check happens once here, so the cache mode does not change if connectivity
        // changes later.
        if (NetUtils.hasNetwork(getActivity())) {
            //根据cache-control获取数据。
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            //没网，则从本地获取，即离线加载
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 缩放
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        // Returning true from shouldOverrideUrlLoading keeps the WebView on the article page
        // instead of following links; an SSL error cancels that load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only a finger lift is acted on; returning false afterwards lets the WebView
                // still process the touch for scrolling and clicks.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    WebView.HitTestResult result = ((WebView) view).getHitTestResult();
                    if (null == result) return false;
                    // A tap on an image opens the photo viewer at that image's index within
                    // imagesUrl.
                    if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                            result.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE || // 带有链接的图片类型
                            result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) { // 带有链接的图片类型
                        String uri = result.getExtra();
                        if (uri != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("newsId", id);
                            bundle.putInt("position", getPosition(uri));
                            bundle.putSerializable("urls", (Serializable) imagesUrl);
                            bundle.putBoolean("isOpenFromTuJi", false);
                            bundle.putBoolean("requstData", false);
                            IntentUtil.goToActivity(getActivity(), PhotoActivity222.class, bundle);
                        }
                    } else {
                        // A tap anywhere else toggles the toolbar and title between shown and
                        // hidden.
                        if (isShow) {
                            commentToolBar.dismissToolBar();
                            ((MagazineDetailActivity) getActivity()).hideTitle();
                        } else {
                            commentToolBar.displayToolBar();
                            ((MagazineDetailActivity) getActivity()).displayTitle();
                        }
                        isShow = !isShow;
                    }
                }
                return false;
            }
        });
        scrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {

            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                // canScrollVertically(1) is false once the content cannot scroll further down,
                // i.e. the bottom is reached.
                onScrollBottomEvent(!scrollView.canScrollVertically(1));
            }

            @Override
            public void onDownMotionEvent() {
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                // Scrolling up hides the toolbar and title unless the bottom was just reached;
                // scrolling down always shows them.
                if (scrollState == ScrollState.UP) {
                    if (!isbottom) {
                        commentToolBar.dismissToolBar();
                        ((MagazineDetailActivity) getActivity()).hideTitle();
                        isShow = false;
                    }
                } else if (scrollState == ScrollState.DOWN) {
                    commentToolBar.displayToolBar();
                    ((MagazineDetailActivity) getActivity()).displayTitle();
                    isShow = true;
                }
            }

            // The parameter shadows the field, which is why the field is reached through
            // MagazineFragment.this.
            public void onScrollBottomEvent(boolean isbottom) {
                // Acts only on the change into the bottom state: it shows the toolbar and title
                // and blocks hiding for 500 ms before clearing the field again.
                if (isbottom && !MagazineFragment.this.isbottom) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MagazineFragment.this.isbottom = false;
                        }
                    }, 500);
                    MagazineFragment.this.isbottom = true;
                    commentToolBar.displayToolBar();
                    ((MagazineDetailActivity) getActivity()).displayTitle();
                    isShow = true;
                }
            }
        });
        getData();
    }

    /**
     * Null until the first successful load.
     */
    public ActicleDetailResponse.Article getNewsInfo() {
        return article;
    }

    /**
     * Null until a successful load that includes at least one image URL.
     */
    public String getShareImg() {
        return share_img;
    }

    /**
     * Destroys the WebView, drops pending delayed resets and cancels all outstanding requests so
     * no callback touches the released views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        if (handler != null) handler.removeCallbacksAndMessages(null);
        for (RequestCall p : project) {
            if (p != null) p.cancel();
        }
    }

    public void showLoadingDialog() {
        showLoadingDialog("加载中", false);
    }

    /**
     * A new dialog is made only when none exists or the current one is not showing, so repeated
     * calls do not stack dialogs.
     */
    public void showLoadingDialog(String msg, boolean isOnBottom) {
        if (loadDialog == null || !loadDialog.isShowing()) {
            loadDialog = DialogUtil.getCustomeDialog((MagazineDetailActivity) getActivity(), R.style.loadingDialog, msg,
                    isOnBottom);
            loadDialog.setCancelable(true);
            loadDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadDialog != null && loadDialog.isShowing()) {
            // Any exception from dismiss is ignored.
            try {
                loadDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
}

/*
 * Shows one news article with its HTML body, header fields, a two-sided opinion poll, image or
 * video attachments, the first three comments and a related-items list, all inside one ListView
 * whose header is the inflated article view. initView binds the views and reads the intent extras,
 * then initData may start a full-screen video and calls requestInfoDetail, which renders a cached
 * copy first and then the network copy through inflaterData. When the detail request finishes, two
 * delayed handler messages load the comments and the related items; the related items need
 * newsInfo to be set first. Video play records collect in datajson and are posted in onDestroy.
 * Font-size changes arrive through sizeChangeCb, which is registered in onResume and unregistered
 * in onPause.
 */
package com.belvitec.fiberhome.moudle.mainpage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tendcloud.tenddata.TCAgent;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.base.network.YQNetCallBack;
import com.belvitec.fiberhome.base.network.YQNetWork;
import com.belvitec.fiberhome.common.Font.FontSizeManager;
import com.belvitec.fiberhome.common.videoplayer.MyVideoView;
import com.belvitec.fiberhome.common.view.CommonDialog;
import com.belvitec.fiberhome.common.view.CustomTouchFrameLayout;
import com.belvitec.fiberhome.common.view.WebViewWrapper;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request009;
import com.belvitec.fiberhome.http.request.Request040;
import com.belvitec.fiberhome.http.request.Request110;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.http.response.Response009;
import com.belvitec.fiberhome.http.response.Response009.AttachList;
import com.belvitec.fiberhome.http.response.Response009.Opinion;
import com.belvitec.fiberhome.http.response.Response040;
import com.belvitec.fiberhome.http.response.Response040.CommentList;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.model.Event.PushEvent;
import com.belvitec.fiberhome.model.ShareModel;
import com.belvitec.fiberhome.moudle.WebViewActivity;
import com.belvitec.fiberhome.moudle.activity.CommentListActivity;
import com.belvitec.fiberhome.moudle.mainpage.comment.CommentToolBar;
import com.belvitec.fiberhome.moudle.mainpage.comment.CommentToolBar.CommentResponseListener;
import com.belvitec.fiberhome.moudle.mainpage.department.DepartmentActivity;
import com.belvitec.fiberhome.moudle.me.favorite.FavoriteHelper;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.moudle.statistic.StatHelper;
import com.belvitec.fiberhome.moudle.zixun.PhotoActivity222;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.BitmapUtil;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.FormatUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.NoticeUtil;
import com.belvitec.fiberhome.util.ScreenUtils;
import com.belvitec.fiberhome.util.ShareUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideRoundTransform;
import com.zhy.http.okhttp.request.RequestCall;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements NoticeUtil.VideoCallback so that stopVideo and startVideo can pause and resume the
 * inline player from outside the page, sharing the bPauseByUser flag with onPause and onResume.
 */
public class InfoDetailActivity extends BaseActivity implements OnClickListener, NoticeUtil.VideoCallback {

    /**
     * The layout supplies the root zixun_root, the list, the comment toolbar, the comment wrapper
     * and the network error view; the article header comes from a separate layout inflated in
     * initView.
     */
    @Override
    protected int setContentViewResId() {
        return R.layout.activity_zixun_detail;
    }

    @Override
    public void onClick(View v) {
        // Only the two poll images are handled here. Image A sends opinion 1, which raises the red
        // count, and image B sends opinion 2, which raises the green count. isOpinion comes from
        // the server in inflaterData and is set again after a successful vote, so a second tap
        // shows a toast instead of sending a request.
        switch (v.getId()) {
            case R.id.idea_iv_a:
                if (!isOpinion) {
                    requestTouPiao(1);
                } else {
                    ToastUtil.showShort(context, "您已经投票了");
                }
                break;

            case R.id.idea_iv_b:
                if (!isOpinion) {
                    requestTouPiao(2);
                } else {
                    ToastUtil.showShort(context, "您已经投票了");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Image URLs of the article. inflaterData replaces this list with resultMap.imagesUrl,
     * getPosition searches it, and it is passed to PhotoActivity222 so the viewer can page through
     * the images.
     */
    private List<String> urls = new ArrayList<String>();
    /**
     * Opinion id from the server, sent back with every vote.
     */
    private String id;
    /**
     * List position passed in by the caller, -1 when absent; it is forwarded to the comment
     * toolbar and to RueDuEvent.
     */
    private int position = -1;
    private boolean isShare;
    private boolean isInnerShare;
    private boolean isOpinion;
    private int rednum;
    /**
     * Grows by 5 each time the related-item source reports a non-empty list.
     */
    private int index = 0;// 相关load列表请求下标
    /**
     * Set only by the completion listeners; the play statistics use the start and end fields
     * below, not this flag.
     */
    private boolean IsCompleted = false;// 是否播放完成
    /**
     * Formatted with timeFormat when playback starts; requestVideoInfo sends nothing while it is
     * empty.
     */
    private String VideoStartTime;// 视频开始时间
    /**
     * Whole seconds between VideoStartSeconds and VideoEndSeconds, kept as a string.
     */
    private String TotalTime;// 播放总时长
    private String VideoEndTime;// 视频结束时间
    /** 视频开始时间(秒) */
    private long VideoStartSeconds;
    /** 视频结束时间(秒) */
    private long VideoEndSeconds;
    /** 网络类型 1 wifi 2 4G 3 3G 4 2G */
    private int NetworkType;
    /**
     * Queued play records. addPlayStatisticWithoutSameItem drops a record whose begin time is
     * already queued, requestVideoInfo posts the whole list as JSON, and the list is cleared only
     * when that post succeeds.
     */
    private List<Request110.dataJson> datajson = new ArrayList<Request110.dataJson>();// 播放统计对像集合
    private View comment;// 我来说两句
    private View more_comment;// 查看更多评论
    /**
     * Rows built by initCommentList, in the same order as list1, so setCommentTextSize can resize
     * them later.
     */
    private List<View> commentViewList = new ArrayList<View>();// 评论列表
    /**
     * A non-empty value marks the article as a favorite in the share dialog; the favorite
     * callbacks set it and clear it.
     */
    private String favId;// 收藏id
    /**
     * Message code for mHandler that ends the two-second window of the landscape double-back
     * check.
     */
    private static final int BACK_KEY_RESET = 4;
    /**
     * Handles three kinds of message: STOP (1) loads related items, 2 reloads the comments, and
     * any other code hides loadingView. requestInfoDetail posts 2 and STOP 500 ms after the detail
     * request ends.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Related items read newsInfo.orgid, so they are loaded only once inflaterData has
            // stored a non-null newsInfo.
            if (msg.what == STOP) {
                if (newsInfo != null) {
                    requestAboutInfo();
                }
            } else if (msg.what == 2) {
                requestCommentList(false);
            } else {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * 文章是否允许评论
     */
    private boolean isComment;

    public InfoDetailActivity() {
        super();
    }

    /**
     * Linear search by exact string match. It returns 0 when the list is empty or the URL is
     * absent, so the photo viewer then opens at the first image. Example: urls [a, b, c] and url b
     * give 1.
     */
    private int getPosition(String url) {
        if (urls != null && urls.size() > 0) {
            for (int i = 0; i < urls.size(); i++) {
                if (urls.get(i).equals(url)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * 隐藏状态栏
     */
    private void hideStatusBar() {
        // The FLAG_FULLSCREEN bit takes effect only once the changed attributes are written back
        // with setAttributes.
        WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
        attrs.flags|=WindowManager.LayoutParams.FLAG_FULLSCREEN;
        this.getWindow().setAttributes(attrs);
    }

    /**
     * 显示状态栏
     */
    private void showStatusBar() {
        WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
        // Clears only the fullscreen bit with AND NOT, leaving the other window flags as they
        // were.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setAttributes(attrs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateVideoIfNeed(newConfig.orientation);
        Log.d("zixun", "onConfigurationChanged " + newConfig.orientation);
        keepFontWontChange();
    }

    private void updateVideoIfNeed(int dir) {
        if (mViewVideo != null) {
            // Every orientation other than portrait counts as full screen, not only landscape.
            boolean mIsFullScreen = dir != Configuration.ORIENTATION_PORTRAIT;
            if (mIsFullScreen) {
                hideStatusBar();
                findViewById(R.id.titleView).setVisibility(View.GONE);
                //记录原来的视频播放尺寸。
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mViewVideo.getLayoutParams();
                Log.d("zixun", "mIsFullScreen " + mIsFullScreen + " w " + param.width + " h " + param.height);
                mParam = new FrameLayout.LayoutParams(param.width, param.height);
                mParam.leftMargin = param.leftMargin;
                mParam.rightMargin = param.rightMargin;
                mParam.topMargin = param.topMargin;
                //全屏时，视频尺寸调整为全屏尺寸
                DisplayMetrics display = new DisplayMetrics();
                // The metrics are read after the rotation, so widthPixels is already the landscape
                // width.
                getWindowManager().getDefaultDisplay().getMetrics(display);
                param.width = display.widthPixels;
                param.height = display.heightPixels;
                param.topMargin = 0;
                param.leftMargin = 0;
                param.rightMargin = 0;
                mViewVideo.updateVideoLayout(param);
            } else {
                // Restoring needs a saved mParam; if none has been saved yet, the video layout is
                // left as it is.
                findViewById(R.id.titleView).setVisibility(View.VISIBLE);
                showStatusBar();
                if (mParam != null) {
                    mViewVideo.updateVideoLayout(mParam);
                }
            }
        }
    }

    /**
     * The scroll listener uses this to stop repositioning the video while in landscape.
     */
    private boolean isLandscapeMode() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The result is cached in the static topHeight after the first nonzero value, so every later
     * instance reuses that first measure of title bar plus status bar.
     */
    private int topHeight() {
        if (topHeight == 0) {
            topHeight = titleView.getHeight() + ScreenUtils.getStatusHeight(this);
        }
        return topHeight;
    }

    @Override
    public void onBackPressed() {
        int dir = getRequestedOrientation();
        if (dir == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) { //横屏
            if (!bQuit) {
                bQuit = true;
                // Removing any pending reset first keeps exactly one timer running, so each first
                // press opens a fresh two-second window.
                mHandler.removeMessages(BACK_KEY_RESET);
                mHandler.sendEmptyMessageDelayed(BACK_KEY_RESET, 2000);
                Toast.makeText(this, "再按一次退出播放", Toast.LENGTH_SHORT).show();
            } else {
                dir = dir == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                setRequestedOrientation(dir);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * True during the two seconds after the first back press in landscape.
     */
    private boolean bQuit = false;
    /**
     * Separate from handler; it only handles BACK_KEY_RESET.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BACK_KEY_RESET:
                    bQuit = false;
                    break;
            }
        }
    };
    /**
     * Portrait video params saved when going full screen, used to restore the inline size.
     */
    private FrameLayout.LayoutParams mParam = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mViewVideo!=null) {
            mViewVideo.stopPlayback();
            mViewVideo.release(true);
            mViewVideo.unRegisterBroadcast();
            // The end time taken here is the time the page is left, so the play time sent from
            // onDestroy counts wall-clock seconds from start, pauses included.
            VideoEndTime = timeFormat(getCurrentTime());
            VideoEndSeconds = getSeconds(getCurrentTime());
            requestVideoInfo();
        }
        handler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        for(RequestCall handler:project){
            if(handler!=null){
                handler.cancel();
            }
        }
    }

    private List<RequestCall> project = new ArrayList<RequestCall>();


    /**
     * 屏幕是否被用户控制暂停的
     */
    private boolean bPauseByUser = false;

    @Override
    protected void onPause() {
        super.onPause();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if(mViewVideo!=null && mViewVideo.isPlaying()){
            mViewVideo.pause();
            bPauseByUser = true;
            mViewVideo.mMediaController.hide();
        }
        FontSizeManager.getIns().unRegisterCb(sizeChangeCb);
    }

    @Override
    public void onLoadEmptyViewListener() {
        if (NetUtils.hasNetwork(this)) {
            requestInfoDetail();
        } else {
            ToastUtil.showShort(this, R.string.net_error);
        }
    }

    private CustomTouchFrameLayout rootView;
    @Override
    protected void initView() {
        EventBus.getDefault().post(new Event.MainEvent(2));
        topView = View.inflate(context, R.layout.layout_zixun_detail, null);
        rootView = (CustomTouchFrameLayout) getViewById(R.id.zixun_root);
        // Every touch reaches FontSizeManager.changeEvent except while the video is full screen,
        // so gestures over a full-screen video never change the font size.
        rootView.addDispatchHook(new CustomTouchFrameLayout.IDispatchHook() {
            @Override
            public void dispatchHookCallback(MotionEvent ev) {
                if(mViewVideo==null || !mViewVideo.isFullScreen()) {
                    FontSizeManager.getIns().changeEvent(ev);
                }
            }
        });
        idea_view_right = (LinearLayout) topView.findViewById(R.id.idea_view_right);
        idea_view_left = (LinearLayout) topView.findViewById(R.id.idea_view_left);
        idea_iv_b = (ImageView) topView.findViewById(R.id.idea_iv_b);
        idea_iv_a = (ImageView) topView.findViewById(R.id.idea_iv_a);
        idea_tv_right = (TextView) topView.findViewById(R.id.idea_tv_right);
        yuedu_text = (TextView) topView.findViewById(R.id.yuedu_text);
        idea_tv_left = (TextView) topView.findViewById(R.id.idea_tv_left);
        idea_iv_b.setOnClickListener(this);
        idea_iv_a.setOnClickListener(this);
        view_idea = (LinearLayout) topView.findViewById(R.id.view_idea);
        zixun_icon_view = (LinearLayout) topView.findViewById(R.id.zixun_icon_view);
        zixun_news_source = (TextView) topView.findViewById(R.id.zixun_news_source);
        videoLine = topView.findViewById(R.id.ll_title_index);
        empetyComment = topView.findViewById(R.id.layout_comment_empty);
        // The error view belongs to the activity layout, not to topView; tapping it retries only
        // when a network is present.
        networkErrorView = findViewById(R.id.layout_networkerror);
        networkErrorView.setVisibility(View.GONE);
        networkErrorView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetUtils.hasNetwork(context)) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    requestInfoDetail();
                }
            }
        });
        read = (TextView) topView.findViewById(R.id.zixun_news_read);
        time = (TextView) topView.findViewById(R.id.zixun_news_time);
        title = (TextView) topView.findViewById(R.id.zixun_news_title);
        idea_tv_b = (TextView) topView.findViewById(R.id.idea_tv_b);
        idea_tv_a = (TextView) topView.findViewById(R.id.idea_tv_a);
        commentToolBar = (CommentToolBar) findViewById(R.id.comment_toolbar);
        commentToolBar.setActivity(this);
        zixun_news_icon1 = (ImageView) topView.findViewById(R.id.zixun_news_icon1);
        mListView = (ListView) findViewById(R.id.zixun_news_listview);
        mListView.addHeaderView(topView);
        initWebView();

        addLeftReturnMenu();
        // The starting intent must carry extras, because getExtras() is dereferenced directly;
        // newsId is the key for every request on this page.
        newsId = getIntent().getExtras().getString("newsId");
        NotificationCenter.cancelNotification(newsId);
        // type defaults to -1; in inflaterData 3 and 6 select the video card, 2 and 1 select image
        // layouts depending on isAtlas, and other values use the plain image rows.
        position = getIntent().getExtras().getInt("position", -1);
        isAtlas = getIntent().getExtras().getBoolean("isAtlas", false);
        type = getIntent().getExtras().getInt("type", -1);
        commentToolBar.setNewsId(newsId, position);
        commentToolBar.setTargetType("2");
        // onReply does nothing here. onComment refreshes the count label from the toolbar and
        // reloads the comments with scrolling enabled, so a new comment brings the comment block
        // into view.
        commentToolBar.setResponseListener(new CommentResponseListener() {

            @Override
            public void onReply(int currentPosition, String replyId, Response040.Reply reply) {
            }

            @Override
            public void onComment(Response040.CommentList comment) {
                tx_act_comment_count.setText("(" + commentToolBar.commentCount + "条)");
                requestCommentList(true);
            }
        });
        // Set by toFullScreenVideoActivity; it makes initData start playback at once and lets
        // requestInfoDetail run even without a network.
        isFullScreen = getIntent().getExtras().getBoolean("fullscreen", false);
        adapter = new InfoAdapter(this);
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(mOnScrollListener);
        // Called once here, so every play record carries the network type seen when the page
        // opened.
        GetNetworkType();
        tx_act_comment_count = (TextView) findViewById(R.id.tx_act_comment_count);
        // Held as a View and hidden right away; only more_comment and the toolbar open comment
        // screens.
        comment = (TextView) findViewById(R.id.I_want_comment);
        more_comment = (TextView) findViewById(R.id.more_comment);
        // Opens the full comment list for this article with the same target type "2" used by the
        // comment requests.
        more_comment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("targetId", newsId);
                bundle.putString("targetType", "2");
                bundle.putString("userId", userId);
                Intent intent = new Intent(InfoDetailActivity.this, CommentListActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        comment.setVisibility(View.GONE);
        layoutList = (ViewGroup) findViewById(R.id.layout_list);
        lay_comment_wrapper = findViewById(R.id.lay_comment_wrapper);
        mListView.setItemsCanFocus(false);
        // Needs title, zixun_news_source and time, so it must run after those views are looked up
        // above.
        setTitleTextSize(FontSizeManager.getIns().getFontSize());
    }

    /**
     * Opens the photo viewer when an image in the article body is tapped.
     */
    private void initWebView() {
        webContentWrapper = (WebViewWrapper) findViewById(R.id.zixun_news_content);
        webContentWrapper.setOnTouchListener(new OnTouchListener()  {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on ACTION_UP only. The cast assumes the wrapper is a WebView; three hit
                // types count as images and getExtra gives the tapped image URL, whose index in
                // urls becomes the start page.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    HitTestResult hitTestResult = ((WebView)v).getHitTestResult();
                    if (hitTestResult != null) {
                        if (hitTestResult.getType() == HitTestResult.IMAGE_TYPE || hitTestResult.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE || hitTestResult.getType() == HitTestResult.IMAGE_ANCHOR_TYPE) {
                            String extra = hitTestResult.getExtra();
                            if (extra != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("newsId", newsId);
                                bundle.putInt("mposition", getPosition(extra));
                                bundle.putBoolean("isCanComment", true);
                                bundle.putSerializable("urls", (Serializable) urls);
                                bundle.putBoolean("isOpenFromTuJi", false);
                                // requstData is set false only for atlas articles; otherwise the
                                // key is left out.
                                if (isAtlas) {
                                    bundle.putBoolean("requstData", false);
                                }
                                IntentUtil.goToActivity(InfoDetailActivity.this, PhotoActivity222.class, bundle);
                            }
                        }
                    }
                }
                // Returning false lets the WebView still process the touch for scrolling and
                // clicks.
                return false;
            }
        });

        setWebViewTextSize(FontSizeManager.getIns().getFontSize());
    }

    @Override
    protected void initData() {
        if (isFullScreen) {
            String url = getIntent().getExtras().getString("videoUrl");
            boolean isLive = getIntent().getExtras().getBoolean("isLive", false);
            startFullScreenVideo(url, isLive);
            setRequestedOrientation(0);
        }
        requestInfoDetail();
        TCAgent.onEvent(this, "资讯详情 ", "资讯详情 ");

    }

    // 投票
    private void requestTouPiao(final int opinion) {
        showLoadingDialog("投票中");
        Request009 request009 = new Request009();
        request009.msgId = "APP069";
        request009.userId = userId;
        request009.newsId = newsId;
        request009.id = id;
        request009.opinion = opinion;
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);
        yqNetWork.postRequest(false, true, request009, new YQNetCallBack() {

            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);

                // Set before the labels are updated so that any further tap on either image shows
                // the already-voted toast.
                isOpinion = true;
                if (opinion == 1) {
                    rednum++;
                } else {
                    greennum++;
                }
                idea_tv_a.setText("" + rednum);
                idea_tv_b.setText("" + greennum);
                // After a successful vote at least one count is 1 or more, so the equal-weight
                // case for 0 and 0 used in inflaterData is not needed here.
                idea_view_left.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, rednum));
                idea_view_right.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, greennum));
                idea_view_right.setPadding(
                        DensityUtils.dip2px(context, 3), 0, 0, 0);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                ToastUtil.showShort(InfoDetailActivity.this, message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Runs with a network, or in the full-screen entry even without one. A cached response is
     * tried first, then the network request. The loading view and error view depend on whether
     * cached content was shown, and onFinish always schedules the comment and related-item loads.
     */
    private void requestInfoDetail() {
        if (NetUtils.hasNetwork(this) || isFullScreen) {
            Request009 request009 = new Request009();
            request009.msgId = "APP009";
            request009.userId = userId;
            request009.objectId = newsId;
            YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_newsactivity, true);
            yqNetWork.getCacheResponse(request009, new YQNetCallBack<Response009>() {

                @Override
                public void onSuccess(Response009 response) {
                    super.onSuccess(response);
                    if (response.resultMap != null) {
                        NewInfo info = response.resultMap.newsInfo;
                        // The cached copy is shown only for ordinary articles: type 5 items open
                        // in WebViewActivity, and types 3 and 6 of the page are video pages laid
                        // out by inflaterData.
                        if (info != null && info.type != 5 && type != 3 && type != 6) {
                            if (!TextUtils.isEmpty(info.content)) {
                                showWebContent(info.content, true);
                                // Remembering the rendered content lets inflaterData skip
                                // reloading the WebView when the network copy has the same
                                // content.
                                cacheContentUrl = info.content;
                                title.setText(info.title);
                                if (zixun_news_source != null && !TextUtils.isEmpty(info.source)) {
                                    zixun_news_source.setText(info.source);
                                    // Sources without the "—" character get the 0xFF00AEEF color;
                                    // inflaterData also makes them clickable.
                                    if (!info.source.contains("—")) {
                                        zixun_news_source.setTextColor(0xFF00AEEF);
                                    }
                                }
                                read.setText("阅读  " + info.pviews);
                                time.setText(FormatUtil.formatTIimeNoYear_Senond2(info.createdate));
                                if (response.resultMap.attachList == null || response.resultMap.attachList.size() <= 0) {
                                    zixun_icon_view.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }

                @Override
                public Response009 parse(String jsonStr) {
                    return GsonUtils.fromJson(jsonStr, Response009.class);
                }
            });
            boolean hasWebCache = hasWebCache();
            // The loading view is shown only when cacheContentUrl is still empty at this point,
            // that is when no cached content was rendered before this line.
            if (!hasWebCache) {
                if(isFullScreen) {
                    dismissLoadingView();
                } else {
                    showLoadingView();
                }
                networkErrorView.setVisibility(View.GONE);
            }

            yqNetWork.postRequest(request009, new YQNetCallBack<Response009>() {

                @Override
                public void onSuccess(Response009 result) {
                    super.onSuccess(result);
                    // Posts RueDuEvent with the list position and newsId before the page is
                    // filled.
                    EventBus.getDefault().post(new Event.RueDuEvent(position, newsId));
                    inflaterData(result);

                }

                @Override
                public void onError(int code, String message) {
                    super.onError(code, message);
                    // Only error code -100 shows the network error view, and not in the
                    // full-screen entry.
                    if (code == -100) {
                        if(!isFullScreen) {
                            networkErrorView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public Response009 parse(String jsonStr) {
                    return GsonUtils.fromJson(jsonStr, Response009.class);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissLoadingView();
                    // Both loads wait 500 ms. onSuccess has already run inflaterData by now, so
                    // newsInfo is set for the related-item load when the request succeeded.
                    handler.sendEmptyMessageDelayed(2, 500);
                    handler.sendEmptyMessageDelayed(STOP, 500);
                }

            });

        } else {
            // Offline and not full screen: shows the error view and drops any loading indicator.
            networkErrorView.setVisibility(View.VISIBLE);
            dismissLoadingView();
        }
    }

    /**
     * True once a cached copy of the content has been rendered.
     */
    private boolean hasWebCache() {
        return !TextUtils.isEmpty(cacheContentUrl);
    }

    /**
     * A new data source is created on each call and bound to the adapter before freshData starts
     * loading. Only onDataChanged acts: an empty first result hides yuedu_text, and a non-empty
     * one raises index by 5 and clears first.
     */
    private void requestAboutInfo() {
        source = new ReleatedInfoDataSource(this, new OnDataChangeListener() {

            @Override
            public void onDataLoadEnd() {
            }

            @Override
            public void onDataFreshStart() {
            }

            @Override
            public void onDataFreshEnd() {
            }

            @Override
            public void onDataChanged() {
                List<InfoLayoutData> datas = source.getDatas();
                if (datas.size() == 0) {
                    if (first) {
                        yuedu_text.setVisibility(View.GONE);
                    }
                } else {
                    index = index + 5;
                    if (first) {
                        first = !first;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Reads newsInfo.orgid, which is why the handler checks newsInfo before calling this.
        source.setCategory(newsId, newsInfo.orgid);
        adapter.setDataSource(source);
        source.freshData();
    }

    /**
     * Comments behind the rows now shown; indexes match commentViewList and the row tags.
     */
    private final List<CommentList> list1 = new ArrayList<CommentList>();
    /**
     * Rebuilds the comment block from scratch and shows at most three rows. Example: count 2 with
     * two items gives two rows with one divider; count 5 with three items gives three rows each
     * followed by a divider, and more_comment becomes visible.
     */
    private void initCommentList(Response009 response) {
        list1.clear();
        layoutList.removeAllViews();
        commentViewList.clear();
        // The toolbar gets the total count and nick flag even when no rows are shown.
        commentToolBar.setCommentCount(response.resultMap.count);
        commentToolBar.setNick(response.resultMap.isNick);
        if (response.resultMap.count != 0) {
            empetyComment.setVisibility(View.GONE);
            tx_act_comment_count.setVisibility(View.VISIBLE);
            tx_act_comment_count.setText("(" + response.resultMap.count + "条)");

            list1.addAll(response.resultMap.objList);
            LayoutInflater inflater = LayoutInflater.from(context);
            int showCount;
            if(list1.size() <= 3) {
                showCount = list1.size();
            } else {
                showCount = 3;
            }
            for (int i = 0; i < showCount; i++) {
                View view = inflater.inflate(R.layout.activity_main_item, null);
                commentViewList.add(view);
                // The row index stored here is read back by the avatar and name click to find the
                // user id.
                view.setTag(i);
                TextView tvName = (TextView) view.findViewById(R.id.comment_name);
                TextView tvContent = (TextView) view.findViewById(R.id.comment_content);
                TextView tvTime = (TextView) view.findViewById(R.id.comment_time);
                TextView tvFloor = (TextView) view.findViewById(R.id.comment_floor);
                view.findViewById(R.id.comment_delete).setVisibility(View.GONE);
                ImageView imgview = (ImageView) view.findViewById(R.id.comment_item_iv);
                tvName.setText(list1.get(i).name);
                tvContent.setText(list1.get(i).content);
                tvFloor.setText(list1.get(i).floor + "楼");
                tvTime.setText(DateUtil.toCommentTime(list1.get(i).createDate));
                // Without a picture the default avatar is shown and no profile click is attached;
                // with one, both the avatar and the name open QuanZiInfoDetailActivity.
                if (MyTextUtils.isEmpty(list1.get(i).userpic)) {
                    imgview.setImageResource(R.drawable.default_touxiang_liebiao);
                } else {
                    OnClickListener userDetailClick = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", "" + list1.get((int) view.getTag()).userId);
                            IntentUtil.goToActivity(InfoDetailActivity.this, QuanZiInfoDetailActivity.class, bundle);
                        }
                    };
                    imgview.setOnClickListener(userDetailClick);
                    tvName.setOnClickListener(userDetailClick);
                    // Load errors are caught and printed so that one bad avatar does not stop the
                    // remaining rows from being built.
                    try {
                        Glide.with(this).load(ResServer.getUserHeadThumbnail(list1.get(i).userpic)).centerCrop()
                            .placeholder(R.drawable.default_touxiang_liebiao)
                            .transform(new GlideRoundTransform(MyApplication.getContext(), 100))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .crossFade().into(imgview);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (list1.get(i).imageUrl != null) {
                    // The cast assumes imageUrl holds an ArrayList at runtime.
                    ArrayList<String> urlList = (ArrayList<String>) list1.get(i).imageUrl;
                    if (urlList != null && urlList.size() > 0) {
                        ViewGroup images = (ViewGroup) view.findViewById(R.id.layout_comment_image);
                        images.setVisibility(View.VISIBLE);
                        for (int j = 0; j < urlList.size(); j++) {
                            ImageView imaView = new ImageView(context);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                DensityUtils.dip2px(context, 60), DensityUtils.dip2px(context, 60));
                            // A 12 dp right margin goes between thumbnails but not after the last
                            // one. Example: three images get margins after the first and second.
                            if(j + 1 != urlList.size()) {
                                lp.setMargins(0, 0, DensityUtils.dip2px(context, 12), 0);
                            }
                            imaView.setLayoutParams(lp);
                            imaView.setScaleType(ScaleType.FIT_XY);
                            // Each thumbnail keeps its own index and the whole list, so the viewer
                            // opens at the tapped image.
                            imaView.setOnClickListener(new MyOnClickListener(j, urlList));

                            try {
                                Glide.with(this).load(ResServer.getAbsResUrl(urlList.get(j))).centerCrop()
                                    .placeholder(R.drawable.comment_bg_36)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .crossFade().into(imaView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            images.addView(imaView);
                        }
                    }
                }
                // A final copy of i for the row's click listener, which replies to that comment in
                // CommentListActivity.
                final int j = i;
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("targetId", newsId);
                        bundle.putString("targetType", "2");
                        bundle.putString("userId", userId);
                        bundle.putString("replyId", String.valueOf(list1.get(j).userId));
                        bundle.putString("replyName", String.valueOf(list1.get(j).name));
                        bundle.putString("commendId", String.valueOf(list1.get(j).id));
                        Intent intent = new Intent(InfoDetailActivity.this, CommentListActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                layoutList.addView(view);

                // When the total count is below 3, the divider after the last row is skipped; with
                // a count of 3 or more every row, the last included, gets one.
                if (response.resultMap.count < 3 && i == showCount - 1) {
                    break;
                }

                View vDevider = new View(this);
                // -1 is MATCH_PARENT; the divider is one pixel high with 12 dp side margins.
                LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(-1, 1);
                int spacing = BaseUtils.dip(this, 12);
                dlp.setMargins(spacing, 0, spacing, 0);
                vDevider.setLayoutParams(dlp);
                vDevider.setBackgroundColor(0xFFC5C5C5);
                layoutList.addView(vDevider);
            }
        } else {
            tx_act_comment_count.setText("(" + response.resultMap.count + "条)");
            empetyComment.setVisibility(View.VISIBLE);
        }
        // Newly built rows start at default sizes, so the current font level is applied to them
        // again.
        setCommentTextSize(FontSizeManager.getIns().getFontSize());
        more_comment.setVisibility(response.resultMap.count > 3 ? View.VISIBLE : View.GONE);
    }


    /**
     * Fetches the first page of three comments and wraps them in a Response009 so initCommentList
     * can be reused. With scrolling requested, the comment wrapper's screen Y is compared with the
     * top bar height and the list scrolls by the difference. Example: top 120 px and wrapper at
     * 900 px give a 780 px smooth scroll.
     */
    public void requestCommentList(final boolean needScroolToPostion) {
        Request040 request = new Request040();
        request.index = "0";
        request.msgId = "APP040";
        request.targetId = newsId;
        request.targetType = "2";
        request.pagesize = "3";

        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);
        yqNetWork.postRequest(request, new YQNetCallBack<Response040>() {

            @Override
            public Response040 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response040.class);
            }

            @Override
            public void onSuccess(Response040 response) {
                super.onSuccess(response);
                Response009 response009 = new Response009();
                Response009.ResultMap1 resultMap1 = new Response009.ResultMap1();
                resultMap1.count = response.resultMap.count;
                resultMap1.objList = response.resultMap.objList;
                resultMap1.isNick = response.resultMap.isNick;
                resultMap1.currentDate = response.resultMap.currentDate;
                response009.resultMap = resultMap1;
                initCommentList(response009);
                if (needScroolToPostion) {
                    int[] pos = new int[2];
                    int height = topHeight();
                    lay_comment_wrapper.getLocationOnScreen(pos);
                    if (pos[1] > height) {
                        // Leaves the flag set so the scroll listener keeps scrolling after each
                        // idle until the wrapper reaches the top bar or the list bottom.
                        needScrollCommentPosition = true;
                        scrollTOCommentPosition(pos[1] - height);
                    } else {
                        needScrollCommentPosition = false;
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingView();
            }
        });
    }

    /**
     * Content string already rendered from the cached response, null until then.
     */
    private String cacheContentUrl = null;
    /**
     * Fills the page from the network response: news flags and events, poll, share and comment
     * settings, attachments by type, source, title, body, vote count and read count. A null
     * newsInfo stops with a toast, and a type 5 item with content is handed to WebViewActivity and
     * this page finishes.
     */
    private void inflaterData(final Response009 response) {
        if (response.resultMap.isNew) {
            EventBus.getDefault().post(new Event.MainEvent(1));
        }
        newsInfo = response.resultMap.newsInfo;
        favId = response.resultMap.favoritesId;
        if (newsInfo == null) {
            ToastUtil.showShort(this, "数据异常");
            dismissLoadingView();
            return;
        } else if (newsInfo.type == 5 && !TextUtils.isEmpty(newsInfo.content)) {
            dismissLoadingView();
            // The root is hidden and the transition turned off so that the empty page is not seen
            // before finish.
            rootView.setVisibility(View.GONE);
            WebViewActivity.startActivity(this, newsInfo.content, false, newsInfo.title);
            this.overridePendingTransition(0, 0);
            this.finish();
            return;
        }
        // The server list replaces the image list used by body taps and the plain image rows.
        urls = response.resultMap.imagesUrl;
        Opinion opinion = response.resultMap.opinion;
        if (opinion == null) {
            view_idea.setVisibility(View.GONE);
        } else {
            isOpinion = response.resultMap.isOpinion;
            view_idea.setVisibility(View.VISIBLE);
            id = response.resultMap.opinion.id;
            rednum = response.resultMap.opinion.rednum;
            greennum = response.resultMap.opinion.greennum;
            idea_tv_a.setText("" + rednum);
            idea_tv_b.setText("" + greennum);
            idea_tv_left.setText(response.resultMap.opinion.redopinion);
            idea_tv_right.setText(response.resultMap.opinion.greenopinion);

            // With no votes both bars get weight 1 and split evenly; otherwise the weights are the
            // counts, so a side with 0 votes keeps only its wrap width.
            if (rednum == 0 && greennum == 0) {

                idea_view_left.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
                idea_view_right.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
                idea_view_right.setPadding(
                    DensityUtils.dip2px(context, 3), 0, 0, 0);
            } else {

                idea_view_left.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, rednum));
                idea_view_right.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, greennum));
                idea_view_right.setPadding(
                    DensityUtils.dip2px(context, 3), 0, 0, 0);
            }
        }

        // These flags are read each time showShareDialog opens.
        isShare = response.resultMap.newsInfo.isshare;
        isInnerShare = response.resultMap.newsInfo.isinnershare;
        if (titleView != null) {
            titleView.setRightDrawableMenu(this, R.drawable.ic_menu, 20, 20, onRightClickListener);
        }

        // Comments are enabled only when iscomment is exactly the string "true"; otherwise the
        // comment block is hidden and the toolbar disabled.
        if ("true".equals(newsInfo.iscomment)) {
            isComment = true;
            lay_comment_wrapper.setVisibility(View.VISIBLE);
            commentToolBar.setToolBarEnable(true);
        } else {
            isComment = false;
            lay_comment_wrapper.setVisibility(View.GONE);
            commentToolBar.setToolBarEnable(false);
        }
        // Posts PushEvent(1) when the server reports the item as not yet viewed.
        if (!response.resultMap.newsInfo.isView) {
            EventBus.getDefault().post(new PushEvent(1));
        }
		
		// The first title image becomes the share image; without one the share carries no image.
		if (response.resultMap.titleImage != null && response.resultMap.titleImage.size() > 0) {
			share_img = response.resultMap.titleImage.get(0);
		}
        final List<AttachList> attachList = response.resultMap.attachList;
        // Cleared first so that a second load of the same page does not duplicate the attachment
        // views.
        zixun_icon_view.removeAllViews();

        if (attachList != null && attachList.size() > 0) {
            // Type 2 without atlas lists every image, opening the viewer at the tapped index. Type
            // 1 with atlas shows one cover with the atlas label, opening at index 0. Types 3 and 6
            // build the video card, and all other cases list every image with a 10 dp gap, passing
            // urls to the viewer.
            if (type == 2 && !isAtlas) {
                for (int i = 0; i < attachList.size(); i++) {

                    View view1 = View.inflate(this, R.layout.layout_zixun_detail_img2, null);
                    final ImageView icon = (ImageView) view1.findViewById(R.id.zixun_news_icon1);
                    view1.setTag(i);
                    TextView tuji = (TextView) view1.findViewById(R.id.tuji);
                    TextView desc = (TextView) view1.findViewById(R.id.zixun_news_icon_desc1);
                    desc.setText(attachList.get(i).descrip);
                    tuji.setVisibility(View.GONE);
                    final String url = attachList.get(i).url;
                    // With known dimensions the height is scaled to iamgeWidth using integer math.
                    // Example: a 1200 x 800 image at width 1000 gets 1000 * 800 / 1200 = 666 px.
                    if (attachList.get(i).width > 0 && attachList.get(i).height > 0) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            iamgeWidth, iamgeWidth
                            * attachList.get(i).height / attachList.get(i).width);
                        icon.setLayoutParams(params);
                        // When isAttached is false this returns from inflaterData itself, so the
                        // source, title, body, vote and read steps below are not applied.
                        if(!isAttached) {
                            return;
                        }
                        Glide.with(this).load(ResServer.getAbsResUrl(url))
                            .placeholder(R.drawable.default_zixun)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .crossFade().into(icon);
                    } else {
                        if(!isAttached) {
                            return;
                        }
                        // Without dimensions the bitmap is loaded first, passed through
                        // getMaxSupportedBitmap, and the view height taken from the bitmap's own
                        // aspect ratio.
                        Glide.with(context).load(ResServer.getAbsResUrl(url)).asBitmap().placeholder(R.drawable.default_zixun).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bm, GlideAnimation animation) {
                                Bitmap lastBitmap=BitmapUtil.getMaxSupportedBitmap(bm);
                                int width = lastBitmap.getWidth();
                                int height = lastBitmap.getHeight();
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        iamgeWidth, iamgeWidth
                                        * height / width);
                                icon.setLayoutParams(params);
                                icon.setImageBitmap(lastBitmap);
                            }
                        });
                    }

                    view1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("newsId", newsId);
                            bundle.putBoolean("isOpenFromTuJi", false);
                            // The tag set above gives the index of the tapped image.
                            bundle.putInt("position", (int) v.getTag());
                            IntentUtil.goToActivity(InfoDetailActivity.this, PhotoActivity222.class, bundle);
                        }
                    });
                    zixun_icon_view.addView(view1);
                }
            } else if (type == 1 && isAtlas) {
                View view1 = View.inflate(this, R.layout.layout_zixun_detail_img, null);
                final ImageView icon = (ImageView) view1.findViewById(R.id.zixun_news_icon1);
                TextView tuji = (TextView) view1.findViewById(R.id.tuji);

                TextView desc = (TextView) view1.findViewById(R.id.zixun_news_icon_desc1);
                desc.setText(attachList.get(0).descrip);
                tuji.setVisibility(View.VISIBLE);
                // The cover width is recomputed here as screen width minus 24 dp instead of
                // reading iamgeWidth.
                final int w = ScreenUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 24);
                if(!isAttached) {
                    return;
                }
                Glide.with(context).load(ResServer.getAbsResUrl(attachList.get(0).url)).asBitmap().placeholder(R.drawable.default_zixun).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bm, GlideAnimation animation) {
                        // The raw bitmap is used here; it does not go through
                        // getMaxSupportedBitmap.
                        int width = bm.getWidth();
                        int height = bm.getHeight();
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                w,
                                w
                                        * height / width);
                        icon.setLayoutParams(params);
                        icon.setImageBitmap(bm);
                    }
                });
                view1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("newsId", newsId);
                        bundle.putInt("position", 0);
                        bundle.putBoolean("isCanComment", true);
                        bundle.putBoolean("isOpenFromTuJi", false);
                        IntentUtil.goToActivity(InfoDetailActivity.this, PhotoActivity222.class, bundle);
                    }
                });
                zixun_icon_view.addView(view1);
            } else {
                if(type == 3 || type == 6) {//视频
                    setVideoView(attachList);
                } else {
                    for (int i = 0; i < attachList.size(); i++) {
                        View view1 = View.inflate(this, R.layout.layout_zixun_detail_img, null);
                        final ImageView icon = (ImageView) view1.findViewById(R.id.zixun_news_icon1);
                        TextView tuji = (TextView) view1.findViewById(R.id.tuji);
                        TextView desc = (TextView) view1.findViewById(R.id.zixun_news_icon_desc1);
                        desc.setText(attachList.get(i).descrip);
                        view1.setTag(i);
                        tuji.setVisibility(View.GONE);

                        if (attachList.get(i).width > 0 && attachList.get(i).height > 0) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    iamgeWidth, iamgeWidth
                                    * attachList.get(i).height / attachList.get(i).width);
                            icon.setLayoutParams(params);
                            if(!isAttached) {
                                return;
                            }
                            Glide.with(this).load(ResServer.getAbsResUrl(attachList.get(i).url))
                                .placeholder(R.drawable.default_zixun)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .crossFade().into(icon);
                        } else {
                            if(!isAttached) {
                                return;
                            }
                            Glide.with(context).load(ResServer.getAbsResUrl(attachList.get(i).url)).asBitmap().placeholder(R.drawable.default_zixun).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bm, GlideAnimation animation) {
                                    Bitmap lastBitmap=BitmapUtil.getMaxSupportedBitmap(bm);
                                    int width = lastBitmap.getWidth();
                                    int height = lastBitmap.getHeight();
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                            iamgeWidth, iamgeWidth
                                            * height / width);
                                    icon.setLayoutParams(params);
                                    icon.setImageBitmap(lastBitmap);
                                }
                            });
                        }

                        view1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("newsId", newsId);
                                bundle.putInt("position", (int) v.getTag());
                                bundle.putSerializable("urls", (Serializable) urls);
                                bundle.putBoolean("isOpenFromTuJi", false);
                                IntentUtil.goToActivity(InfoDetailActivity.this, PhotoActivity222.class, bundle);
                            }
                        });
                        // Each row fills the width with a 10 dp bottom gap.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, 0, 0, DensityUtils.dip2px(this, 10));
                        view1.setLayoutParams(layoutParams);
                        zixun_icon_view.addView(view1);
                    }
                }
            }
        } else {
            zixun_icon_view.setVisibility(View.GONE);
        }

        commentToolBar.setZaned(response.resultMap.isVote);
        if (zixun_news_source != null) {
            if (MyTextUtils.isEmpty(newsInfo.source)) {
                zixun_news_source.setVisibility(View.GONE);
            } else {
                // Only a source without "—" gets the accent color and opens DepartmentActivity
                // with the organisation id.
                if(!newsInfo.source.contains("—")){
                    zixun_news_source.setTextColor(0xFF00AEEF);
                    zixun_news_source.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DepartmentActivity.toDepartActivity(InfoDetailActivity.this, newsInfo.orgid);
                        }
                    });
                }
                zixun_news_source.setText(newsInfo.source);
            }
        }

        zan = response.resultMap.isVote;
        title.setText(newsInfo.title);
        if (!MyTextUtils.isEmpty(newsInfo.content)) {
            // Skips reloading when the network content equals what the cached copy already
            // rendered.
            if(!newsInfo.content.equals(cacheContentUrl)) {
                showWebContent(newsInfo.content, false);
            }
        }
		else {
            // No body content: the WebView is hidden and the loading indicator cleared, since no
            // page will finish loading.
            dismissLoadingView();
			webContentWrapper.setVisibility(View.GONE);
		}

        // votecount must be a decimal integer string; parseInt throws NumberFormatException
        // otherwise.
        zang_count = Integer.parseInt(newsInfo.votecount);
        commentToolBar.setZanCount(zang_count);
        read.setText("阅读  " + newsInfo.pviews);
        time.setText(FormatUtil.formatTIimeNoYear_Senond2(newsInfo.createdate));

    }

    /**
     * A fresh WebViewClient is installed on every call. The loading view is dismissed when the
     * page finishes or fails, links inside the content are not followed, and SSL errors cancel the
     * load.
     */
    private void showWebContent(String url, boolean showLoading) {
        if(showLoading) {
            showLoadingView();
        }
        webContentWrapper.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {// 网页中所有的链接都会经过这里
                // Returning true tells WebView not to load the link, so taps on links leave the
                // article in place.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoadingView();
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                dismissLoadingView();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops the load on any certificate error.
                handler.cancel();
            }

        });
        webContentWrapper.loadData(url);
    }


    /**
     * Creates a new player attached to zixun_root, wires completion and error handling, and starts
     * playback through the Wi-Fi check. The play image replays later without that check.
     */
    private void startFullScreenVideo(final String videoUrl, boolean isLive) {
        ViewGroup layZixun = (ViewGroup) findViewById(R.id.zixun_root);
        mViewVideo = new MyVideoView(this);
        mViewVideo.setLive(isLive);
        bPauseByUser = false;
        View layVideo = mViewVideo.updateVideo(null, layZixun);
        final View layout_loading = layVideo.findViewById(R.id.layout_loading);
        ImageView img_play = (ImageView) layVideo.findViewById(R.id.img_play);
        final View layout_play = layVideo.findViewById(R.id.layout_play);
        mViewVideo.setOnCompletionListener(new MyVideoView.IOnCompletionListener() {

            @Override
            public void onCompletion() {
                // On completion, landscape is switched back to portrait and the play overlay shown
                // again.
                int dir = getRequestedOrientation();
                if(dir == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) { //横屏
                    dir = dir == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE?ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    setRequestedOrientation(dir);
                }
                layout_play.setVisibility(View.VISIBLE);
                IsCompleted = true;
                VideoEndTime = timeFormat(getCurrentTime());
                VideoEndSeconds = getSeconds(getCurrentTime());
                // Example: a start at 10:00:00 and a completion at 10:02:30 give TotalTime "150".
                TotalTime = String.valueOf(VideoEndSeconds - VideoStartSeconds);
                Request110.dataJson statistics = new Request110.dataJson();
                statistics.setNetworkType(NetworkType);
                statistics.setNewsId(newsId);
                statistics.setPlayBeginTime(VideoStartTime);
                statistics.setPlayEndTime(VideoEndTime);
                statistics.setPlayTime(TotalTime);
                statistics.setUserId(userId);
                statistics.setTotalTime(mViewVideo != null ? mViewVideo.getVideoDuration() : 0);
                // When the page is later destroyed, requestVideoInfo builds a second record with
                // the same VideoStartTime; the duplicate check keeps this completion record
                // instead.
                addPlayStatisticWithoutSameItem(statistics);
            }
        });

        mViewVideo.setOnErrorListener(new MyVideoView.IOnErrorListener() {

            @Override
            public void onError(int code) {
                // Error code 1 is ignored, and no dialog is shown once the activity is destroyed.
                if(code != 1 && !isActDestroyed) {
                    layout_play.setVisibility(View.VISIBLE);
                    showPlayVideoEoorDialog();
                }
            }
        });
        img_play.setVisibility(View.VISIBLE);
        img_play.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mViewVideo.setVideoPath(videoUrl);
                mViewVideo.initLoading(layout_loading);
                mViewVideo.setEnable(true);
                mViewVideo.showLoading();
                mViewVideo.start();
                VideoStartTime = timeFormat(getCurrentTime());
                VideoStartSeconds = getSeconds(getCurrentTime());
                Log.i("devuser", "VideoStartTime------>" + VideoStartTime);
                TCAgent.onEvent(InfoDetailActivity.this, "视频资讯点播", "视频资讯点播");
            }
        });
         startPlayVideoWithNetworkHint(videoUrl, layout_loading);
    }
    /**
     * Builds the 200 dp video card. An existing player, such as one made by startFullScreenVideo,
     * is reused. Attachments with type "2" set the play action and description, and attachments
     * with type "1" set the cover as the play image background.
     */
    private void setVideoView(final List<AttachList> attachList) {
        final View view = View.inflate(this, R.layout.layout_zixun_detail_video, null);
        final ImageView icon = (ImageView) view.findViewById(R.id.zixun_news_icon1);
        final TextView desc = (TextView) view.findViewById(R.id.zixun_news_icon_desc1);
        final TextView atlas = (TextView) view.findViewById(R.id.tuji);
        ViewGroup layZixun = (ViewGroup) findViewById(R.id.zixun_root);
        if(mViewVideo == null) {
            mViewVideo = new MyVideoView(this);
        }
        mViewVideo.setLive(newsInfo.islive);
        bPauseByUser = false;
        View layVideo = mViewVideo.updateVideo(null, layZixun);
        final View layout_loading = layVideo.findViewById(R.id.layout_loading);
        final ImageView img_play = (ImageView) layVideo.findViewById(R.id.img_play);
        final View layout_play = layVideo.findViewById(R.id.layout_play);
        mViewVideo.setOnCompletionListener(new MyVideoView.IOnCompletionListener() {

            @Override
            public void onCompletion() {
                int dir = getRequestedOrientation();
                if(dir == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) { //横屏
                    dir = dir == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE?ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    setRequestedOrientation(dir);
                }
                layout_play.setVisibility(View.VISIBLE);
                IsCompleted = true;
                VideoEndTime = timeFormat(getCurrentTime());
                VideoEndSeconds = getSeconds(getCurrentTime());
                TotalTime = String.valueOf(VideoEndSeconds - VideoStartSeconds);
                Request110.dataJson statistics = new Request110.dataJson();
                statistics.setNetworkType(NetworkType);
                statistics.setNewsId(newsId);
                statistics.setPlayBeginTime(VideoStartTime);
                statistics.setPlayEndTime(VideoEndTime);
                statistics.setPlayTime(TotalTime);
                statistics.setUserId(userId);
                statistics.setTotalTime(mViewVideo != null ? mViewVideo.getVideoDuration() : 0);
                addPlayStatisticWithoutSameItem(statistics);
            }
        });

        mViewVideo.setOnErrorListener(new MyVideoView.IOnErrorListener() {
            @Override
            public void onError(int code) {
                if(code != 1 && !isActDestroyed) {
                    layout_play.setVisibility(View.VISIBLE);
                    showPlayVideoEoorDialog();
                }
            }
        });
        img_play.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 200));
        view.findViewById(R.id.lay_1zixun).setLayoutParams(params);
        // If several attachments share a type, the last one wins, since each replaces the click
        // listener or background set before.
        for(int i = 0; i < attachList.size(); i++) {
            final AttachList attach = attachList.get(i);
            Log.d("zixun", " " + attach.url + " " + attach.type);
            if("2".equals(attach.type)) { //视频
                img_play.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        startPlayVideoWithNetworkHint(attach.url, layout_loading);

                    }
                });
                if(!TextUtils.isEmpty(attach.descrip)) {
                    desc.setVisibility(View.VISIBLE);
                    desc.setText(attach.descrip);
                } else {
                    desc.setVisibility(View.GONE);
                }
            } else if("1".equals(attach.type)) { //封面
                Glide.with(context).load(ResServer.getAbsResUrl(attach.url)).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation animation) {
                        img_play.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                    }
                });
                if(type == 1 && isAtlas) {//图集
                    atlas.setVisibility(View.VISIBLE);
                    atlas.getBackground().setAlpha(127);
                } else {
                    atlas.setVisibility(View.GONE);
                }
            }
        }
        zixun_icon_view.addView(view);
    }

    /**
     * Off Wi-Fi a CommonDialog asks first; confirming plays and dismisses it, and cancelling plays
     * nothing. On Wi-Fi playback starts at once.
     */
    private void startPlayVideoWithNetworkHint(final String url, final View loading) {
        if(!NetUtils.isWifi(this)) {
            final CommonDialog dialog = new CommonDialog(this);
            dialog.setContentText("当前处于非Wi-Fi环境下，继续播放将会消耗您的流量，是否继续播放？")
                    .setComfirmText("确定").setComfirmClick(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPlayVideo(url, loading);
                    dialog.dismiss();
                }
            }).setCancelText("取消").show();
        } else {
            startPlayVideo(url, loading);
        }
    }

    private void showPlayVideoEoorDialog() {
        // Cancelling this dialog, by touching outside or pressing back, stops playback.
        Dialog dialog = DialogUtil.getCustomeNoticeDialog(this, R.style.loadingDialog, "无法获取视频地址\n请检查网络情况");
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mViewVideo.stopPlayback();
            }
        });
        dialog.show();
    }

    /**
     * Path, loading view and enable flag are set before start; the start time is then stored both
     * as formatted text and as epoch seconds for the statistics.
     */
    private void startPlayVideo(String url, View loading) {
        mViewVideo.setVideoPath(url);
        mViewVideo.initLoading(loading);
        mViewVideo.setEnable(true);
        mViewVideo.showLoading();
        mViewVideo.start();
        VideoStartTime = timeFormat(getCurrentTime());
        VideoStartSeconds = getSeconds(getCurrentTime());
        Log.i("devuser", "VideoStartTime------>" + VideoStartTime);
        TCAgent.onEvent(this, "视频资讯点播", "视频资讯点播");
    }

    @Override
    protected void onResume() {
        Log.d("zixun", "onResume");
        hideSoftInputFromWindow();
        // Resumes only a video that onPause or stopVideo paused.
        if (mViewVideo != null && bPauseByUser && mViewVideo.isPause()) {
            mViewVideo.start();
        }

        // With a network and a loaded article, comments are refreshed on each return, so comments
        // posted elsewhere appear; the list is hidden when comments are disabled.
        if (NetUtils.hasNetwork(this) && layoutList != null && newsInfo != null) {
            if ("true".equals(newsInfo.iscomment)) {
                layoutList.setVisibility(View.VISIBLE);
                requestCommentList(false);
            } else {
                layoutList.setVisibility(View.GONE);
            }
        }
        super.onResume();
        // Paired with the unregister call in onPause.
        FontSizeManager.getIns().registerCb(sizeChangeCb);
    }

    /**
     * Launches this page in the full-screen video entry with type 3 and position 0. Nothing
     * happens for a null context, and newInfo must be non-null.
     */
    public static void toFullScreenVideoActivity(Context context, NewInfo newInfo) {
        if(context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("newsId", newInfo.id);
            bundle.putInt("position", 0);
            bundle.putBoolean("isAtlas", newInfo.isAtlas);
            bundle.putString("categoryid", newInfo.categoryId);
            bundle.putString("videoUrl", newInfo.videoUrl);
            bundle.putBoolean("isLive", newInfo.isLive);
            bundle.putBoolean("fullscreen", true);
            bundle.putInt("type", 3);
            Intent intent = new Intent(context, InfoDetailActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the photo viewer for a comment's images, starting at the tapped thumbnail.
     */
    class MyOnClickListener implements OnClickListener {
        private int position;
        private ArrayList<String> urlList;

        public MyOnClickListener(int position, ArrayList<String> urlList) {
            this.position = position;
            this.urlList = urlList;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(InfoDetailActivity.this, PhotoActivity222.class);
            intent.putExtra("position", position);
            ArrayList<String> mUrlList = new ArrayList<>();
            for (String s : urlList) {
                // replace removes every "icon/" occurrence. Example: "a/icon/b.jpg" becomes
                // "a/b.jpg".
                String url = s.replace("icon/", "");
                mUrlList.add(url);
            }
            intent.putStringArrayListExtra("urls", mUrlList);
            String isCommentAtlas = "isCommentAtlas";
            // The extra's value is the same text as its key.
            intent.putExtra("isCommentAtlas", isCommentAtlas);
            startActivity(intent);
        }
    }

    /**
     * Message code 1 in handler, the related-item load.
     */
    private static final int STOP = 1;

    private View topView;
    private LinearLayout idea_view_right;
    private LinearLayout idea_view_left;
    private ImageView idea_iv_b;
    private ImageView idea_iv_a;
    private TextView idea_tv_right;
    private TextView idea_tv_left;
    private int greennum;
    private LinearLayout view_idea;
    private LinearLayout zixun_icon_view;
    private TextView zixun_news_source;
    private TextView yuedu_text;
    private ListView mListView;
    private InfoAdapter adapter;

    private int zang_count;
    private TextView tx_act_comment_count;

    private String share_img;
    /**
     * Static, so the measured top height is shared by every instance of this activity.
     */
    private static int topHeight = 0;
    private MyVideoView mViewVideo;
    /**
     * Anchor in the header whose screen Y decides where the inline video is drawn.
     */
    private View videoLine;// 视频位置
    /**
     * Keeps the comment auto-scroll going across scroll-idle events.
     */
    private boolean needScrollCommentPosition;
    private String newsId;
    private NewInfo newsInfo;
    private boolean isAtlas;
    private boolean isFullScreen;

    private View networkErrorView;
    private TextView read;
    private TextView idea_tv_b;
    private TextView idea_tv_a;
    private TextView time;
    private boolean zan;
    private int type;
    private ImageView zixun_news_icon1;
    private CommentToolBar commentToolBar;
    private TextView title;
    private MoreOperUI moreOperUI;
    private final String targetType = "2";
    private View empetyComment;

    private Dialog dialog;
    private ReleatedInfoDataSource source;

    /**
     * Hides the comment toolbar when a finger scroll moves the content up and shows it when it
     * moves down or reaches the bottom. It also continues pending comment scrolls and keeps the
     * inline video aligned with videoLine.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        private boolean scrollFlag = false;
        private boolean isBottom;
        private int totalCount;
        private int lastVisibleItemPosition = 0;
        private int mScreenY = 0;

        private Runnable showBottomTask = new Runnable() {

            @Override
            public void run() {
                onScrollDirectionChanged(false);
            }
        };

        @Override
        public void onScrollStateChanged(AbsListView arg0, int scrollState) {
            switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE:
                    scrollFlag = false;
                    // The list counts as at the bottom when its last item is visible or it has no
                    // items.
                    if (arg0.getLastVisiblePosition() == (totalCount - 1) || totalCount == 0) {
                        isBottom = true;
                    } else {
                        isBottom = false;
                    }
                    if (isBottom) {
                        arg0.removeCallbacks(showBottomTask);
                        // Any earlier pending show is removed first, so the toolbar appears 200 ms
                        // after the last idle at the bottom.
                        arg0.postDelayed(showBottomTask, 200);
                    }
                    if (needScrollCommentPosition) {
                        int[] pos = new int[2];
                        int height = topHeight();
                        lay_comment_wrapper.getLocationOnScreen(pos);
                        // Keeps scrolling toward the comment block until it reaches the top bar or
                        // the list bottom, then stops.
                        if (pos[1] > height && !isBottom) {
                            scrollTOCommentPosition(pos[1] - height);
                        } else {
                            needScrollCommentPosition = false;
                        }
                    }
                    break;
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    scrollFlag = true;
                    break;
                case OnScrollListener.SCROLL_STATE_FLING:
                    scrollFlag = false;
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // In landscape the video is full screen, so neither the toolbar nor the video position
            // is updated.
            if (!isLandscapeMode()) { //不是横屏状态
                this.totalCount = totalItemCount;
                // scrollFlag is true only during a touch scroll, so flings and programmatic
                // scrolls never change the toolbar.
                boolean windowChanged = scrollFlag;
                int[] pos = new int[2];
                if (videoLine != null) {
                    videoLine.getLocationOnScreen(pos);
                    if (windowChanged && !isBottom) {
                        // When the first visible item changes, the index order gives the
                        // direction. Within the same item, the change in videoLine's Y does: for
                        // example, a move from 500 to 450 means the content went up, which hides
                        // the toolbar.
                        if (firstVisibleItem != lastVisibleItemPosition) {// 如果滚动的是一个item
                            if (firstVisibleItem > lastVisibleItemPosition) {// 向上滑动
                                onScrollDirectionChanged(true);
                            } else {// 向下滑动
                                onScrollDirectionChanged(false);
                            }
                            mScreenY = pos[1];
                        } else {// 如果滚动的是相同的item
                            if (mScreenY > pos[1]) {// <0向上滑动
                                Log.i("--->", "->向上滑动");
                                onScrollDirectionChanged(true);
                            } else if (mScreenY < pos[1]) {// >0向下滑动
                                Log.i("--->", "->向下滑动");
                                onScrollDirectionChanged(false);
                            }
                            mScreenY = pos[1];
                        }
                        lastVisibleItemPosition = firstVisibleItem;
                    }
                    if (mViewVideo != null) {
                        int y = pos[1];
                        // 播放或暂停时，视频位置不低于30dp
                        if (mViewVideo.isPlaying() || mViewVideo.isPause()) {
                            int dimen = BaseUtils.dipToPx(30);
                            if (y < dimen) {
                                y = dimen;
                            }
                        }
                        // The video is drawn just under the anchor: its Y plus its height plus 5
                        // px.
                        mViewVideo.updateVideoLayout(y + videoLine.getHeight() + 5);//微调一下
                    }
                }
            }
        }
        // true hides the toolbar, false shows it.
        private void onScrollDirectionChanged(boolean isShow) {

            if (isShow) {
                commentToolBar.dismissToolBar();
            } else {
                commentToolBar.displayToolBar();
            }
        }

    };
    /**
     * Fixed width for attachment images: screen width minus 24 dp, taken once from the application
     * context when the activity is created.
     */
    private final int iamgeWidth = ScreenUtils.getScreenWidth(MyApplication.getApplication()) - BaseUtils.dip(24);

    private View lay_comment_wrapper;
    /**
     * True until the related-item source first reports data; only then does an empty result hide
     * yuedu_text.
     */
    private boolean first = true;
    private ViewGroup layoutList;

    private WebViewWrapper webContentWrapper;
    /**
     * Initialises ShareSDK on each tap, but the dialog opens only once the article has loaded.
     */
    public View.OnClickListener onRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareSDK.initSDK(InfoDetailActivity.this);
            if(newsInfo != null) {
                showShareDialog();
            }
        }
    };

    /**
     * Scrolls the list by the given pixel distance over 500 ms.
     */
    private void scrollTOCommentPosition(int scrollPosition) {
        mListView.setFastScrollEnabled(true);
        mListView.smoothScrollBy(scrollPosition, 500);
    }

    /**
     * The dialog is created once and reused, and its share, inner-share and favorite states are
     * refreshed from the current flags before each show.
     */
    private void showShareDialog() {
        if (moreOperUI == null) {
            moreOperUI = new MoreOperUI(this, false, onShareClickListener);
        }
        moreOperUI.setShowShare(isShare);
        moreOperUI.setInnerShare(isInnerShare);
        moreOperUI.setFavorite(!TextUtils.isEmpty(favId));
        moreOperUI.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results to RedirectHelper, which handles the in-app share started with
        // SHARE_REQUEST_CODE.
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
    }

    private OnClickListener onShareClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Offline, the dialog closes with a toast and no share model is built.
            if (!NetUtils.hasNetwork(context)) {
                ToastUtil.showShort(context, R.string.net_error);
                moreOperUI.dismiss();
            } else {
                ShareModel shareModel = new ShareModel();
                ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
                quanziModel.targetType = 1;
                quanziModel.targetSubType = newsInfo.type;
                quanziModel.isAtlas = newsInfo.isAtlas;
                quanziModel.targetId = newsInfo.id;
                quanziModel.targetCategory = newsInfo.categoryId;
                quanziModel.title = newsInfo.title;
                quanziModel.digest = newsInfo.digest;
                // The share link is the server share prefix followed by newsId.
                shareModel.setUrl(Servers.share_url + newsId);
                shareModel.setTitle(newsInfo.title);
                shareModel.setText(newsInfo.digest);
                if (!MyTextUtils.isEmpty(share_img)) {
					// The image URL is resolved with a flag that is the opposite of whether the
					// session has company info.
					boolean isCompany = UserSession.session().hasCompanyInfo();
					quanziModel.imageUrl = ResServer.getAbsResUrl(share_img, !isCompany);
					shareModel.setImageUrl(ResServer.getAbsResUrl(share_img, !isCompany));
                }
                shareModel.quanziModel = quanziModel;
                switch (v.getId()) {
                    case R.id.lay_share_weixin:
                        ShareUtil.weixin(shareModel, InfoDetailActivity.this);
                        // Share statistics use channel 2 for WeChat, 3 for Moments, 4 for QQ and 1
                        // for the in-app share.
                        StatHelper.addInfoShare(newsId, 1, 2);
                        break;
                    case R.id.lay_share_wenxin_pyq:
                        ShareUtil.WechatMoments(shareModel, InfoDetailActivity.this);
                        StatHelper.addInfoShare(newsId, 1, 3);
                        break;
                    case R.id.lay_share_qq:
                        ShareUtil.qq(shareModel, InfoDetailActivity.this);
                        StatHelper.addInfoShare(newsId, 1, 4);
                        break;
                    case R.id.lay_share_quanzi:
                        RedirectHelper.intoRedirectForResult(InfoDetailActivity.this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
                        StatHelper.addInfoShare(newsId, 1, 1);
                        break;
                    case R.id.lay_favorite:
                        int type;
                        // This local type shadows the field; videos (types 6 and 3) are saved as
                        // favorite type 5 and everything else as type 1.
                        if(newsInfo.type == 6 || newsInfo.type == 3) {
                            type = 5;//视频
                        } else {
                            type = 1;//图文
                        }
                        showLoadingDialog();
                        FavoriteHelper.setFavorite(type, newsId, newsInfo.title, new FavoriteHelper.FavoriteCallBack() {

                            @Override
                            public void onSuccess(String favid) {
                                dismissLoadingDialog();
                                FavoriteHelper.showFavoriteSuccess(InfoDetailActivity.this);
                                favId = favid;
                            }

                            @Override
                            public void onFailed() {
                                dismissLoadingDialog();
                            }
                        });
                        break;
                    case R.id.lay_delfavorite:
                        showLoadingDialog();
                        FavoriteHelper.deleteFavorite(false, InfoDetailActivity.this, true, favId, new FavoriteHelper.FavoriteCallBack() {

                            @Override
                            public void onSuccess(String favid) {
                                dismissLoadingDialog();
                                ToastUtil.showShort(InfoDetailActivity.this, "收藏取消成功");
                                favId = null;
                            }

                            @Override
                            public void onFailed() {
                                dismissLoadingDialog();
                            }
                        });
                        break;
                    default:
                        break;
                }
                // Reached after every branch, including the favorite calls whose callbacks arrive
                // later.
                moreOperUI.dismiss();
            }
        }
    };


    @Override
    public void stopVideo() {
        if (mViewVideo != null && mViewVideo.isPlaying()) {
            mViewVideo.pause2();
            this.bPauseByUser = true;
            mViewVideo.mMediaController.hide();
        }
    }

    @Override
    public void startVideo() {
        if (mViewVideo != null && bPauseByUser && mViewVideo.isPause()) {
            mViewVideo.start();
        }
    }

    /**
     * 获取当前系统时间
     *
     * @return
     */
    public Time getCurrentTime() {
        // Current wall-clock time as an android.text.format.Time.
        Time time = new Time();
        time.setToNow();
        return time;
    }

    /**
     * 获取秒数
     *
     * @param time
     * @return
     */
    public long getSeconds(Time time) {
        // toMillis(true) ignores the daylight-saving flag; dividing by 1000 gives whole epoch
        // seconds, so durations are whole seconds.
        long Seconds = time.toMillis(true) / 1000;
        return Seconds;
    }

    /**
     * 获取时间格式化
     *
     * @param time
     * @return
     */
    public String timeFormat(Time time) {
        // Zero-padded year-month-day hour:minute:second text, as sent in the play records.
        String formatTime = time.format("%Y-%m-%d %H:%M:%S");
        return formatTime;
    }

    /**
     * @return 网络类型 1 wifi 2 4G 3 3G 4 2G
     */
    public int GetNetworkType() {
        ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                NetworkType = 1;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String _strSubTypeName = networkInfo.getSubtypeName();
                Log.e("cocos2d-x", "Network getSubtypeName : " + _strSubTypeName);
                int networkType = networkInfo.getSubtype();
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        NetworkType = 4;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        NetworkType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        NetworkType = 2;
                        break;
                    default:
                        if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                || _strSubTypeName.equalsIgnoreCase("WCDMA")
                                || _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                            NetworkType = 3;
                        } else {
                            NetworkType = 3;
                        }
                        break;
                }
            }
        }
        return NetworkType;
    }

    /**
     * 视频统计
     */

    private void requestVideoInfo() {
        if (!TextUtils.isEmpty(VideoStartTime)) {
            final Request110 request110 = new Request110();
            request110.msgId = "APP110";
            request110.type = 1;
            TotalTime = String.valueOf(VideoEndSeconds - VideoStartSeconds);
            Request110.dataJson statistics = new Request110.dataJson();
            statistics.setNetworkType(NetworkType);
            statistics.setTotalTime(mViewVideo != null ? mViewVideo.getVideoDuration() : 0);
            statistics.setNewsId(newsId);
            statistics.setPlayBeginTime(VideoStartTime);
            statistics.setPlayEndTime(VideoEndTime);
            statistics.setPlayTime(TotalTime);
            statistics.setUserId(userId);
            if (mViewVideo != null) {
                mViewVideo.getDuration();
                statistics.totalDuration = mViewVideo.getDuration();
            }
            addPlayStatisticWithoutSameItem(statistics);
            request110.dataJson = GsonUtils.toJson(datajson);
            YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_statis);
            yqNetWork.postRequest(request110, new YQNetCallBack<Response009>() {

                @Override
                public Response009 parse(String jsonStr) {
                    return GsonUtils.fromJson(jsonStr, Response009.class);
                }

                @Override
                public void onSuccess(Response009 result) {
                    super.onSuccess(result);
                    datajson.clear();
                }
            });
        }

    }

    /**
     * Records are matched by begin time only, and queued items with a null begin time never match.
     * Example: a completion record for a start at time S makes the destroy record for S a no-op.
     */
    private void  addPlayStatisticWithoutSameItem(Request110.dataJson data) {
        for(Request110.dataJson item: datajson) {
            if(item.getPlayBeginTime() != null && item.getPlayBeginTime().equals(data.getPlayBeginTime())) {
                return;
            }
        }
        datajson.add(data);
    }

    /**
     * On a size change the body, comments and header are resized and the related list redrawn; the
     * hint is shown whether or not the size changed.
     */
    FontSizeManager.SizeChangeCb sizeChangeCb = new FontSizeManager.SizeChangeCb() {
        @Override
        public void sizeChanged(int size) {
            setWebViewTextSize(size);
            setCommentTextSize(size);
            setTitleTextSize(size);
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
            FontSizeManager.getIns().showPopHint(InfoDetailActivity.this, rootView);
        }

        @Override
        public void sizeNotChanged() {
            FontSizeManager.getIns().showPopHint(InfoDetailActivity.this, rootView);
        }
    };

    /**
     * Levels 1 to 5 map to 100, 110, 120, 135 and 170; any other level leaves the WebView size as
     * it is.
     */
    private void setWebViewTextSize(int size) {
        switch(size) {
            case 1: webContentWrapper.setTextSize(100); break;
            case 2: webContentWrapper.setTextSize(110); break;
            case 3: webContentWrapper.setTextSize(120); break;
            case 4: webContentWrapper.setTextSize(135); break;
            case 5: webContentWrapper.setTextSize(170); break;
        }
    }

    /**
     * Levels 1 to 5 set title, source and time sizes together; other levels change nothing.
     */
    private void setTitleTextSize(int size) {
        switch(size) {
            case 1:
                title.setTextSize(18);
                zixun_news_source.setTextSize(12);
                time.setTextSize(12);
                break;
            case 2:
                title.setTextSize(24);
                zixun_news_source.setTextSize(16);
                time.setTextSize(16);
                break;
            case 3:
                title.setTextSize(30);
                zixun_news_source.setTextSize(16);
                time.setTextSize(16);
                break;
            case 4:
                title.setTextSize(37);
                zixun_news_source.setTextSize(16);
                time.setTextSize(16);
                break;
            case 5:
                title.setTextSize(42);
                zixun_news_source.setTextSize(18);
                time.setTextSize(18);
                break;
        }
    }

    /**
     * Runs only when comment rows exist. Levels outside 1 to 5 fall back to 16 for content and 14
     * for names, and each row's content text is set again from list1 when its index is in range.
     */
    private void setCommentTextSize(int size) {
        if(commentViewList.size() > 0) {
            int contentSize = 16;
            int nameSize = 14;
            switch (size) {
                case 1:
                    contentSize = 16; nameSize = 14; break;
                case 2:
                    contentSize = 19; nameSize = 16; break;
                case 3:
                    contentSize = 21; nameSize = 16; break;
                case 4:
                    contentSize = 24; nameSize = 16; break;
                case 5:
                    contentSize = 30; nameSize = 18; break;
            }
            for(int i = 0; i < commentViewList.size(); i++) {
                View v = commentViewList.get(i);
                TextView nameView = (TextView) v.findViewById(R.id.comment_name);
                TextView contentView = (TextView) v.findViewById(R.id.comment_content);
                nameView.setTextSize(nameSize);
                contentView.setTextSize(contentSize);
                if(i < list1.size())
                    contentView.setText(list1.get(i).content);
            }
        }
    }
}

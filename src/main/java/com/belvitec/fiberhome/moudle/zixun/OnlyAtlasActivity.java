/*
 * Shows a news item's pictures as a full-screen swipeable gallery. initView reads the intent
 * extras and calls getPath, whose server reply fills dataList. showData then appends any
 * intent-supplied image URLs, builds one pre-inflated page per URL and wires the ViewPager. Page
 * selection keeps the "n/total" counter and the caption in step. Tapping an image slides the bars
 * away or back, long-pressing opens a save/send/QR menu, and the title menu opens MoreOperUI for
 * sharing, favoriting or saving. After showData, dataList, urls, list and openOriList are
 * index-aligned, so pager position i reads entry i of each.
 */
package com.belvitec.fiberhome.moudle.zixun;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.belvitec.R;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.Constant;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.view.FhMenuDialog;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.common.view.TouchImageView;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request007;
import com.belvitec.fiberhome.http.request.Request009;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.http.response.Response009;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.model.ShareModel;
import com.belvitec.fiberhome.moudle.activity.CommentActivity;
import com.belvitec.fiberhome.moudle.activity.CommentListActivity;
import com.belvitec.fiberhome.moudle.mainpage.MoreOperUI;
import com.belvitec.fiberhome.moudle.mainpage.comment.CommentToolBar;
import com.belvitec.fiberhome.moudle.me.favorite.FavoriteHelper;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.CaptureResult;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.QRUtils;
import com.belvitec.fiberhome.util.ShareUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.progress.ProgressListener;
import com.belvitec.opensource.glide.progress.ProgressModelLoader;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class OnlyAtlasActivity extends BaseActivity {
    private TitleView titleView;
    private TextView pageSize;
    private CommentToolBar commentToolBar;
    private TextView desc;
    private ViewPager view_pager;
    private LayoutInflater inflater;
    private View item;
    /**
     * Whether the current user has already voted for this item; taken from the server reply and
     * set true again after a successful vote request.
     */
    private boolean zan;
    private List<View> list;
    /**
     * One flag per page: true once the user asked for that page's original picture, so a page
     * rebuilt by the pager loads the original URL directly.
     */
    private List<Boolean> openOriList;
    private View bottomView;
    private MyAdapter adapter;
    private View topView;
    /**
     * Display URLs for every page: server attachments first (made absolute), then the intent's
     * URLs; null until showData runs.
     */
    private List<String> urls;
    private boolean isOpenFromTuJi;
    private View infoLayout;

    private final List<Response009.AttachList> dataList = new ArrayList<Response009.AttachList>();

    private NewInfo newsinfo;
    private int zang_count;
    private String newsId;
    private int mOriginZixunPos = -1;//原始资讯在列表中的位置
    /**
     * Zero-based index of the page being shown; starts from the intent's "position" and follows
     * onPageSelected.
     */
    private int newPosition;
    /**
     * Offset into the intent-supplied images, or -1 when the start page comes from "position"
     * alone.
     */
    private int mposition;
    public String userId;
    private List<String> imageUrls;
    private Handler handler;
    private Dialog dialog;
    private FhMenuDialog menuDialog;
    /**
     * True while the top and bottom bars are on screen; showTopAndBottom flips it after each
     * animation request.
     */
    private boolean show = true;
    private List<Response009.AttachList> webImageslist = new ArrayList<>();
    public View.OnClickListener onRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("targetId", newsId);
            bundle.putString("targetType", "2");
            bundle.putString("userId", userId);
            bundle.putBoolean("showCommentArea", false);//是否显示评论的工具条
            bundle.putInt("position", mOriginZixunPos);
            Intent intent = new Intent(OnlyAtlasActivity.this, CommentListActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    private Button btn;
    public View.OnClickListener onShareClickListeners = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showShareDialog();
        }
    };
    private MoreOperUI moreOperUI;
    public View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_photo_atlas;
    }

    private String share_img;

    /**
     * Builds the page counter from the one-based position and the page count, e.g. newPosition 2
     * with 7 entries gives "3/7"; empty data gives "".
     */
    public String getTitles() {
        if (dataList == null || dataList.size() == 0) return "";
        else return (newPosition + 1) + "/" + dataList.size();
    }

    private void showEmptyLay(boolean show) {
        View v = findViewById(R.id.empty_lay);
        if (show) {
            v.setVisibility(View.VISIBLE);

        } else {
            v.setVisibility(View.GONE);
        }
    }

    public void setPosition(int position) {
        this.newPosition = position;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads the intent, sets up the title bar and comment toolbar, then starts loading the
     * gallery.
     */
    @Override
    protected void initView() {
        userId = MyApplication.getApplication().getUserId_2();

        handler = new Handler();
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setTitle("资讯");
        pageSize = (TextView) findViewById(R.id.pageSize);
        desc = (TextView) findViewById(R.id.img_desc);
        topView = findViewById(R.id.topView);
        bottomView = findViewById(R.id.bottom_info);
        infoLayout = findViewById(R.id.info_des_layout);
        commentToolBar = (CommentToolBar) findViewById(R.id.comment_toolbar);
        commentToolBar.setTranslucentToolBar();
        commentToolBar.setActivity(this);

        // getExtras() is used without a null check, so the launching intent must carry extras;
        // "urls" is an optional serialized list of extra image URLs shown after the server's
        // attachments.
        imageUrls = (List<String>) getIntent().getExtras().getSerializable("urls");

        isOpenFromTuJi = getIntent().getExtras().getBoolean("isOpenFromTuJi", false);

        newsId = getIntent().getExtras().getString("newsId");
        NotificationCenter.cancelNotification(newsId);
        newPosition = getIntent().getExtras().getInt("position", 0);
        mposition = getIntent().getExtras().getInt("mposition", -1);
        mOriginZixunPos = getIntent().getExtras().getInt("position2", -1);

        // The toolbar gets the intent's start position; showData may later move newPosition
        // without telling the toolbar.
        commentToolBar.setNewsId(newsId, newPosition);
        commentToolBar.setTargetType("2");
        if (titleView != null) {
            titleView.setTitle("资讯");
        }
        if (titleView != null) {
            titleView.setBackGround(Color.parseColor("#000000"));
        }
        if (titleView != null) {
            titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, onBackClickListener);
        }

        // The gallery is built only from the reply's callback, so no page exists until the request
        // returns.
        getPath(newsId);
        EventBus.getDefault().post(new Event.PushEvent(1));
    }

    @Override
    protected void initData() {

    }

    /**
     * Requests the item's attachments and metadata, fills dataList and the toolbar from the reply,
     * then calls showData.
     */
    private void getPath(final String newsId) {
        Request007 request007 = new Request007();
        request007.msgId = "APP180";
        request007.newsId = newsId;
        request007.userId = userId;

        String requestString = GsonUtils.toJson(request007);
        LogUtil.i(this, requestString);

        MyHttpUtils.post(false, true, this, Servers.server_network_news, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String re) {
                // With no reply body, or one Gson cannot parse, the gallery is still built from
                // the intent URLs alone.
                if (re == null) {
                    showData();
                    return;
                }
                Response009 response = GsonUtils.fromJson(re, Response009.class);
                if (response == null) {
                    showData();
                } else if (response.code == 0) {
                    EventBus.getDefault().post(new Event.RueDuEvent(mOriginZixunPos, newsId));
                    // The list is cleared before the attachments are added, so a repeated reply
                    // cannot duplicate pages.
                    dataList.clear();
                    if (!response.resultMap.newsInfo.isView) {
                        EventBus.getDefault().post(new Event.PushEvent(1));
                    }
                    if (response.resultMap.attachList != null && response.resultMap.attachList.size() > 0) {
                        dataList.addAll(response.resultMap.attachList);
                    }
                    newsinfo = response.resultMap.newsInfo;
                    zan = response.resultMap.isVote;
                    favId = response.resultMap.favoritesId;
                    // votecount arrives as a string; parseInt throws NumberFormatException unless
                    // it is a decimal integer.
                    zang_count = Integer.parseInt(newsinfo.votecount);
                    commentToolBar.setCommentCount(response.resultMap.count);
                    commentToolBar.setZaned(zan);
                    commentToolBar.setZanCount(zang_count);
                    if (response.resultMap.titleImage != null && response.resultMap.titleImage.size() > 0) {
                        share_img = response.resultMap.titleImage.get(0);
                    }
                    if (response.resultMap.isNew) {
                        EventBus.getDefault().post(new Event.MainEvent(1));
                    }
                    // The menu button is added only here, after newsinfo has been set, so
                    // showShareDialog and the share listener can read newsinfo without a null
                    // check.
                    if (titleView != null)
                        titleView.removeAllRightMenu(false);
                    if (titleView != null)
                        titleView.addRightDrawableMenu(OnlyAtlasActivity.this, R.drawable.ic_menu, 20, 20, onShareClickListeners);
                    // Comments are enabled only when the server allows them and the screen was
                    // opened with isOpenFromTuJi set; in all other cases the toolbar is disabled.
                    if ("true".equals(newsinfo.iscomment) && isOpenFromTuJi) {
                        commentToolBar.setToolBarEnable(true);
                    } else {
                        commentToolBar.setToolBarEnable(false);
                    }
                    showData();
                } else if (5 == response.code) {
                    ToastUtil.showShort(response.message);
                }
            }
        });

    }

    /**
     * Merges the server and intent images, then builds the pager and the first caption; it must
     * run after dataList has been filled.
     */
    protected void showData() {
        if (mposition != -1) {
            // The offset counts from the end of the server attachments, before the intent images
            // are appended: with 3 attachments and mposition 1, newPosition becomes 4, the second
            // intent image.
            newPosition = dataList.size() + mposition;
        }
        urls = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            urls.add(ResServer.getAbsResUrl(dataList.get(i).url, !UserSession.session().hasCompanyInfo()));
        }
        if (imageUrls != null && imageUrls.size() > 0) {
            urls.addAll(imageUrls);
        }

        // Each intent URL also gets a placeholder attachment in dataList, keeping dataList the
        // same length as urls so captions can be looked up by page index.
        if (imageUrls != null && imageUrls.size() > 0) {
            for (String imageUrl : imageUrls) {
                dataList.add(new Response009.AttachList(imageUrl));
            }
        }

        // With nothing to show, the empty layout appears and the method returns before view_pager
        // is looked up, so view_pager stays null.
        if (urls == null || urls.size() == 0) {
            showEmptyLay(true);
            ToastUtil.showShort(getResources().getString(R.string.net_error));
            return;
        }
        pageSize.setText(getTitles());
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        list = new ArrayList<>();
        openOriList = new ArrayList<>();
        inflater = LayoutInflater.from(this);
        // Every page view is inflated up front; the adapter only attaches and detaches these
        // instances and never inflates.
        for (int i = 0; i < urls.size(); i++) {
            item = inflater.inflate(R.layout.ori_pic_item, null);
            list.add(item);
            openOriList.add(false);
        }

        adapter = new MyAdapter(list);
        view_pager.setAdapter(adapter);
        // ViewPager clamps an out-of-range item to the valid range, while newPosition itself keeps
        // the raw value.
        view_pager.setCurrentItem(newPosition);
        view_pager.setOnPageChangeListener(new MyListener());

        commentToolBar.displayToolBar();
        // The first caption is set only when newPosition indexes dataList; otherwise a data-error
        // toast is shown.
        if (dataList != null && dataList.size() > 0 && dataList.size() > newPosition) {
            if (newPosition < 0) newPosition = 0;
            Response009.AttachList attach = dataList.get(newPosition);
            if (attach != null) {
                if (bottomView == null) return;
                // An empty description only clears the text; the bottom panel keeps whatever
                // visibility it had.
                if (MyTextUtils.isEmpty(attach.descrip)) {
                    desc.setText("");
                } else {
                    bottomView.setVisibility(View.VISIBLE);
                    if (desc != null) {
                        desc.setText(attach.descrip);
                    }
                }
            }
        } else {
            ToastUtil.showShort(this, "数据异常");
        }
    }

    /**
     * Keeps newPosition, the counter and the caption in step with the page the user swipes to.
     */
    private class MyListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setPosition(position);

            pageSize.setText(getTitles());
            // Indexes dataList by pager position, which relies on showData having appended one
            // attachment for each intent URL.
            if (MyTextUtils.isEmpty(dataList.get(position).descrip)) {
                if (bottomView != null)
                    desc.setText("");
            } else {
                if (bottomView != null)
                    bottomView.setVisibility(View.VISIBLE);
                desc.setText(dataList.get(position).descrip);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * With bars shown, the top bar moves up and the bottom bar down by their measured heights (a
     * 120 px top bar goes to translationY -120); otherwise both return to 0.
     */
    protected void showTopAndBottom() {
        if (show) {
            ViewPropertyAnimator.animate(topView).translationY(-topView.getMeasuredHeight());
            ViewPropertyAnimator.animate(bottomView).translationY(bottomView.getMeasuredHeight());
        } else {
            ViewPropertyAnimator.animate(topView).translationY(0);
            ViewPropertyAnimator.animate(bottomView).translationY(0);
        }
        show = !show;
    }

    /**
     * Applies to every page, including pages with no original picture.
     */
    private void showOriBtn(boolean show) {
        for (View view : list) {
            TextView button = (TextView) view.findViewById(R.id.large_pic);
            if (show) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pager adapter over the pre-inflated page views; a position's view object is also its key, so
     * isViewFromObject is an identity check.
     */
    private class MyAdapter extends PagerAdapter {
        private List<View> mList;

        public MyAdapter(List<View> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing only detaches the view; it stays in mList for reuse when the page is
            // instantiated again.
            container.removeView(mList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Binds the page image, its original-picture button and the tap and long-press handlers,
         * then attaches the page view to the container.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final View view = mList.get(position);
            final TouchImageView image = (TouchImageView) view.findViewById(R.id.image);
            final TextView ori_btn = (TextView) view.findViewById(R.id.large_pic);
            // A page with no URL is attached without binding an image or listeners.
            if (urls.size() <= position) {
                // removeView before addView keeps a view that is still attached from being added
                // twice; addView throws IllegalStateException for a child that already has a
                // parent, and removing a non-child does nothing.
                container.removeView(mList.get(position));
                container.addView(mList.get(position));
                return mList.get(position);
            }
            final String currentUrl = urls.get(position);
            final boolean isOriUrl = PhotoActivity222.hasOriPicUrl(currentUrl);
            final String oriUrl = PhotoActivity222.getOriPicUrl(urls.get(position));
            if (!TextUtils.isEmpty(currentUrl)) {
                String displayUrl;
                // A page whose original picture was opened earlier shows the original URL again
                // when rebuilt.
                if (openOriList.get(position)) {
                    displayUrl = oriUrl;
                } else {
                    displayUrl = currentUrl;
                }
                Glide.with(OnlyAtlasActivity.this).load(displayUrl).placeholder(R.drawable.default_zixun).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(image);
            }
            if (isOriUrl) {
                PhotoActivity222.getOriPicSize(oriUrl, ori_btn);
            }

            // The button shows only while the bars are hidden, the URL has an original version and
            // that original is not already open.
            if (!show && isOriUrl && !openOriList.get(position)) {
                ori_btn.setVisibility(View.VISIBLE);
            } else {
                ori_btn.setVisibility(View.GONE);
            }

            //长按保存图片、发送给好友或识别图中的二维码
            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    List<FhMenuDialog.Menu> menuList = new ArrayList<>();
                    menuList.add(new FhMenuDialog.Menu("保存图片", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // menuDialog is the field set below when the dialog is created, so
                            // these handlers act on the most recent dialog.
                            if (menuDialog.isShowing()) {
                                menuDialog.dismiss();
                            }
                            if (urls != null) {
                                downloadImg(currentUrl);
                            }
                        }
                    }));
                    menuList.add(new FhMenuDialog.Menu("发送给好友", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (menuDialog.isShowing()) {
                                menuDialog.dismiss();
                            }
                            if (!TextUtils.isEmpty(currentUrl))
                                RedirectHelper.intoSendSrcForResult(OnlyAtlasActivity.this, currentUrl, RedirectHelper.REDIRECT_REQUEST_CODE);
                            else
                                ToastUtil.showShort(OnlyAtlasActivity.this, "无效的图片地址");

                        }
                    }));
                    menuDialog = FhMenuDialog.newInst(context).addMenus(menuList).startShow();
                    //解析图片中的二维码，识别到时追加菜单项
                    QRUtils.parseImage(context, currentUrl, new QRUtils.IParseCallback() {
                        @Override
                        public void callbak(final String result) {
                            if (!TextUtils.isEmpty(result) && menuDialog != null && menuDialog.isShowing()) {
                                menuDialog.addMenu(new FhMenuDialog.Menu("识别图中的二维码", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (menuDialog != null && menuDialog.isShowing()) {
                                            menuDialog.dismiss();
                                        }
                                        CaptureResult.handleResult(context, result);
                                    }
                                }));
                            }
                        }
                    });
                    return true;
                }
            });

            // The bars are toggled first, so show already holds the new state when the buttons are
            // updated; the current page's isOriUrl decides for every page.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTopAndBottom();
                    if (!show && isOriUrl) {
                        showOriBtn(true);
                    } else {
                        showOriBtn(false);
                    }
                }
            });

            ori_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // GIFs are loaded as animated GIFs without progress; openOriList is not set
                    // for them, so a rebuilt GIF page loads the display URL again.
                    if (currentUrl.endsWith(".gif")) {
                        Glide.with(OnlyAtlasActivity.this).load(oriUrl).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.default_banner).into(image);
                    } else {
                        Glide.with(OnlyAtlasActivity.this).using(new ProgressModelLoader(new ProgressListener() {
                            private long lastPercent;

                            @Override
                            public void update(long bytesRead, long contentLength, boolean done) {
                                // Integer percent of bytes read, e.g. 250000 of 1000000 gives 25;
                                // the text changes only when the value has risen by at least one
                                // point since the last update.
                                final long percent = 100 * bytesRead / contentLength;
                                if (percent - lastPercent >= 1) {
                                    lastPercent = percent;
                                    // The text update is posted with runOnUiThread so the TextView
                                    // is changed only on the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ori_btn.setText(percent + "%");
                                        }
                                    });
                                }
                            }
                        })).load(oriUrl).placeholder(R.drawable.default_banner).into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                ori_btn.setVisibility(View.GONE);
                                image.setImageDrawable(glideDrawable);
                            }
                        });
                        // The flag is set as soon as the load starts, not when it finishes.
                        openOriList.set(position, true);
                    }
                }
            });

            container.removeView(mList.get(position));
            container.addView(mList.get(position));
            return mList.get(position);
        }
    }

    /**
     * Saves an image into Constant.path under its last URL segment, preferring the original URL;
     * it returns early without a network or if that file already exists.
     */
    protected void downloadImg(String imagepath) {
        if (!NetUtils.hasNetwork(this)) {
            ToastUtil.showShort(this, R.string.net_error);
            return;
        }
        if (PhotoActivity222.hasOriPicUrl(imagepath)) {
            imagepath = PhotoActivity222.getOriPicUrl(imagepath);
        }
        // The file name is everything after the last '/', e.g. ".../img/123.jpg" gives "123.jpg";
        // two URLs with the same last segment map to the same file.
        final String fliename = imagepath.substring(imagepath.lastIndexOf("/") + 1, imagepath.length());
        File file = new File(Constant.path + fliename);
        if (file.exists()) {
            ToastUtil.showShort(this, "该图片已经下载了");
            return;
        }

        MyHttpUtils.downloadFile(imagepath, new FileCallBack(Constant.path, fliename) {
            @Override
            public void inProgress(float progress, long total, int id) {

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showShort(OnlyAtlasActivity.this, "下载失败");
            }

            @Override
            public void onResponse(File response, int id) {
                ToastUtil.showShort(OnlyAtlasActivity.this, "成功下载到" + Constant.path + "目录下");
                // Scanning only happens after a successful download, so the media store is not
                // told about a partial file.
                fileScan(Constant.path + fliename);
            }
        });
    }

    /**
     * Adds the path to CommentActivity's static imagePathList, then has the media scanner index
     * the file; the completion callback does nothing.
     */
    public void fileScan(String filelocation) {
        CommentActivity.imagePathList.add(filelocation);
        File file = new File(filelocation);
        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the ShareSDK.initSDK call made by the share handler.
        ShareSDK.stopSDK(this);
        inflater = null;
        bottomView = null;
        item = null;
        if (dataList != null) {
            dataList.clear();
        }
        adapter = null;
        topView = null;
        if (view_pager != null) {
            view_pager.removeAllViews();
            view_pager = null;
        }
        ActivityCollector.removeActivity(this);
        // Cancels HTTP requests tagged with this activity so their callbacks do not run on a
        // destroyed screen.
        MyHttpUtils.cancelRequests(this);
    }

    /**
     * Recycles the bitmap behind a BitmapDrawable; after this the ImageView must not draw that
     * drawable again, or drawing fails on the recycled bitmap.
     */
    public static void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Id of this item's favorite entry; non-null and non-empty means favorited, and it decides
     * which favorite action MoreOperUI offers.
     */
    private String favId;
    /**
     * Click handler for every MoreOperUI entry, chosen by the clicked view's id; each path ends by
     * dismissing the dialog.
     */
    private View.OnClickListener onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetUtils.hasNetwork(OnlyAtlasActivity.this)) {
                ToastUtil.showShort(OnlyAtlasActivity.this, R.string.net_error);
                moreOperUI.dismiss();
                return;
            }

            ShareSDK.initSDK(OnlyAtlasActivity.this);
            ShareModel shareModel = new ShareModel();
            boolean hasCompanyInfo = UserSession.session().hasCompanyInfo();

            // The same title, digest and id feed both the in-app share model and the external
            // share model.
            ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
            {
                quanziModel.targetType = 1;
                quanziModel.targetSubType = newsinfo.type;
                quanziModel.isAtlas = true;
                quanziModel.targetId = newsId;
                quanziModel.targetCategory = newsinfo.categoryId;
                quanziModel.title = newsinfo.title;
                quanziModel.digest = newsinfo.digest;

                shareModel.setText(newsinfo.digest);
                shareModel.setTitle(newsinfo.title);
                shareModel.setUrl(Servers.share_url + newsId);
            }

            // The first title image from the reply is the share thumbnail; with none, no image URL
            // is set.
            if (!MyTextUtils.isEmpty(share_img)) {
                quanziModel.imageUrl = ResServer.getAbsResUrl(share_img, !hasCompanyInfo);
                shareModel.setImageUrl(ResServer.getAbsResUrl(share_img, !hasCompanyInfo));
            }

            shareModel.quanziModel = quanziModel;
            switch (v.getId()) {
                case R.id.lay_share_weixin://微信好友
                    ShareUtil.weixin(shareModel, OnlyAtlasActivity.this);
                    break;
                case R.id.lay_share_wenxin_pyq://微信朋友圈
                    ShareUtil.WechatMoments(shareModel, OnlyAtlasActivity.this);
                    break;
                case R.id.lay_share_qq://QQ好友
                    ShareUtil.qq(shareModel, OnlyAtlasActivity.this);
                    break;
                case R.id.lay_share_quanzi://圈子
                    RedirectHelper.intoRedirectForResult(OnlyAtlasActivity.this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
                    break;
                case R.id.lay_favorite://收藏
                    showLoadingDialog();
                    FavoriteHelper.setFavorite(1, newsId, newsinfo.title, new FavoriteHelper.FavoriteCallBack() {
                        @Override
                        public void onSuccess(String favId) {
                            dismissLoadingDialog();
                            FavoriteHelper.showFavoriteSuccess(OnlyAtlasActivity.this);
                            // Storing the new id makes the next showShareDialog offer the
                            // remove-favorite action.
                            OnlyAtlasActivity.this.favId = favId;
                        }

                        @Override
                        public void onFailed() {
                            dismissLoadingDialog();
                        }
                    });
                    break;
                case R.id.lay_delfavorite://取消收藏
                    showLoadingDialog();
                    FavoriteHelper.deleteFavorite(false, OnlyAtlasActivity.this, true, favId, new FavoriteHelper.FavoriteCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            dismissLoadingDialog();
                            // Clearing the id switches MoreOperUI back to offering the
                            // add-favorite action.
                            favId = null;
                            ToastUtil.showShort(OnlyAtlasActivity.this, "收藏取消成功");
                        }

                        @Override
                        public void onFailed() {
                            dismissLoadingDialog();
                        }
                    });
                    break;
                case R.id.lay_save: // 保存图片
                    // Saves the page the pager shows right now, not newPosition.
                    if (urls != null && urls.size() > 0)
                        downloadImg(urls.get(view_pager.getCurrentItem()));
                    break;
            }
            moreOperUI.dismiss();
        }
    };

    /**
     * Holds the RequestCall returned for each vote request made by requestData3.
     */
    private List<RequestCall> project = new ArrayList<>();

    /**
     * Creates MoreOperUI on first use and reuses it after that, refreshing its favorite, share and
     * inner-share state before each show.
     */
    private void showShareDialog() {
        if (moreOperUI == null) {
            moreOperUI = new MoreOperUI(this, true, onShareClickListener);
        }
        moreOperUI.setFavorite(!TextUtils.isEmpty(favId));
        // Share options are turned on only when the item allows sharing and the screen was opened
        // with isOpenFromTuJi; this branch never turns them off.
        if (newsinfo.isshare && isOpenFromTuJi) {
            moreOperUI.setShowShare(true);
        }

        moreOperUI.setInnerShare(newsinfo.isinnershare);

        moreOperUI.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets RedirectHelper handle results from the send-to-friend and in-app share screens
        // started with its request codes.
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
    }

    /**
     * Sends a vote for this item; code 0 marks it voted and broadcasts a ZanEvent with the list
     * position, any other code shows the server message, and an empty or unparseable reply is
     * ignored.
     */
    private void requestData3() {
        Request009 request = new Request009();
        request.msgId = "APP010";
        request.userId = userId;
        request.newsId = newsId;
        String requestString = gson.toJson(request);

        RequestCall call = MyHttpUtils.post(true, false, this, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String string) {
                if (string == null) return;
                BaseResponse value = GsonUtils.fromJson(string, BaseResponse.class);

                if (value == null) {

                } else {
                    if (value.code == 0) {
                        zan = true;
                        EventBus.getDefault().post(new Event.ZanEvent(mOriginZixunPos, newsId));
                    } else {
                        ToastUtil.showShort(OnlyAtlasActivity.this, value.message);
                    }
                }

            }
        });
        project.add(call);
    }
}

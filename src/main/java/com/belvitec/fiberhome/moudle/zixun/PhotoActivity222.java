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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.belvitec.R;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.Constant;
import com.belvitec.fiberhome.common.view.FhMenuDialog;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.common.view.TouchImageView;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request007;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.http.response.Response009;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.model.ShareModel;
import com.belvitec.fiberhome.moudle.activity.CommentActivity;
import com.belvitec.fiberhome.moudle.activity.CommentListActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.BitmapUtil;
import com.belvitec.fiberhome.util.CaptureResult;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.FileSizeUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.OSSAndroidUpload;
import com.belvitec.fiberhome.util.QRUtils;
import com.belvitec.fiberhome.util.ShareUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.progress.ProgressListener;
import com.belvitec.opensource.glide.progress.ProgressModelLoader;
import com.zhy.http.okhttp.callback.FileCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class PhotoActivity222 extends BaseActivity {
    private List<View> list;
    private TextView pageIndex, desc;
    private List<String> imageUrls;
    private MyAdapter adapter;
    private Handler handler;
    private List<String> urls;
    private int newPosition;
    private View bottomView;
    private List<Boolean> openOriList;
    private NewInfo newsInfo;
    private Button btn;

    private final List<Response009.AttachList> dataList = new ArrayList<Response009.AttachList>();
    private List<Response009.AttachList> webImageslist = new ArrayList<Response009.AttachList>();

    public String getTitles() {
        if (dataList == null || dataList.size() == 0) {
            return "";
        }
        return newPosition + 1 + "/" + dataList.size();
    }

    public void setPosition(int t) {
        newPosition = t;
    }

    public View.OnClickListener onRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("targetId", newsId);
            bundle.putString("targetType", "2");
            bundle.putString("userId", userId);
            //传递一个参数用于调取键盘
            bundle.putBoolean("showCommentArea", true);
            Intent intent = new Intent(PhotoActivity222.this, CommentListActivity.class);
            intent.putExtras(bundle);
            // 进入互动页
            startActivity(intent);
        }
    };
    private TitleView titleView;
    private int mposition;
    private View item;
    private LayoutInflater inflater;
    private View topView;

    public View.OnClickListener onShareClickListeners = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showShareDialog();
        }
    };

    private Dialog dialog;
    private String newsId;
    private boolean isOpenFromTuJi;
    private boolean requstData;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_atlas_only;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {

        handler = new Handler();

        titleView = (TitleView) findViewById(R.id.titleView);
        desc = (TextView) findViewById(R.id.img_desc);
        bottomView = findViewById(R.id.bottomView);
        topView = findViewById(R.id.topView);
        pageIndex = (TextView) findViewById(R.id.page_index);

        //开启高分辨率模式 有可能OOM
        Glide.get(this).setMemoryCategory(MemoryCategory.HIGH);

        imageUrls = (List<String>) getIntent().getExtras().getSerializable("urls");
        newPosition = getIntent().getExtras().getInt("position", 0);


        if (getIntent().getExtras().getString("isCommentAtlas", "").equals("isCommentAtlas")) {
            //咱们进来要去掉小尺寸的后缀
            for (int i = 0; i < imageUrls.size(); i++) {
                imageUrls.set(i, imageUrls.get(i).replace("/icon", ""));
            }
            showData();
        }

        requstData = getIntent().getBooleanExtra("requstData", true);

        isOpenFromTuJi = getIntent().getExtras().getBoolean("isOpenFromTuJi", false);
        newsId = getIntent().getExtras().getString("newsId");
        NotificationCenter.cancelNotification(newsId);
        newPosition = getIntent().getExtras().getInt("position", 0);
        mposition = getIntent().getExtras().getInt("mposition", -1);
        getIntent().getExtras().getInt("position2", 0);

        if (this.titleView != null) {
            this.titleView.setBackGround(Color.parseColor("#000000"));
        }
        if (this.titleView != null) {
            this.titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, onBackClickListener);
        }
        if (requstData) {
            getPath(newsId);
        } else {
            dataList.clear();
            showData();
        }
    }

    @Override
    protected void initData() {
    }

    /**
     * 获取资讯的所有图片接口
     */
    private void getPath(String newsId) {

        Request007 request007 = new Request007();
        request007.msgId = "APP180";
        request007.newsId = newsId;
        request007.userId = userId;

        String requestString = GsonUtils.toJson(request007);
        LogUtil.i(this, requestString);

        MyHttpUtils.post(false, true, this, Servers.server_network_news, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (result == null) {
                    dataList.clear();
                    showData();
                    return;
                }
                LogUtil.i("xxx", result);
                Response009 common = GsonUtils.fromJson(result, Response009.class);
                if (common == null) {
                    dataList.clear();
                    showData();
                    return;
                }

                if (common.code == 0) {
                    //清楚原先缓存的数据
                    dataList.clear();
                    if (common.resultMap.attachList != null && common.resultMap.attachList.size() > 0) {
                        dataList.addAll(common.resultMap.attachList);
                    }

                    newsInfo = common.resultMap.newsInfo;

                    if (common.resultMap.titleImage != null && common.resultMap.titleImage.size() > 0) {
                        share_img = common.resultMap.titleImage.get(0);
                    }

                    if (common.resultMap.isNew) {
                        EventBus.getDefault().post(new Event.MainEvent(1));
                    }

                    if (titleView != null) {
                        titleView.removeAllRightMenu(false);
                    }

                    if (newsInfo.isshare && isOpenFromTuJi) {
                        if (PhotoActivity222.this.titleView != null) {
                            PhotoActivity222.this.titleView.addRightDrawableMenu(PhotoActivity222.this, R.drawable.ic_share, 20, 20, onShareClickListeners);
                        }
                    }

                    if ("true".equals(newsInfo.iscomment) && isOpenFromTuJi) {
                        if (PhotoActivity222.this.titleView != null) {
                            PhotoActivity222.this.titleView.addRightDrawableMenu(PhotoActivity222.this, R.drawable.ic_edit_4, 20, 20, onRightClickListener);
                        }
                    }

                    showData();
                } else if (5 == common.code) {
                    ToastUtil.showShort(common.message);
                }
            }
        });
    }

    private void showEmptyLay(boolean show) {

        View v = findViewById(R.id.empty_lay);

        if (show) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    protected void showData() {

        if (mposition != -1) {
            newPosition = dataList.size() + mposition;
        }

        urls = new ArrayList<>();

        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                urls.add(ResServer.getAbsResUrl(dataList.get(i).url));
            }
        }

        if (imageUrls != null && imageUrls.size() > 0) {
            urls.addAll(imageUrls);
        }

        if (imageUrls != null && imageUrls.size() > 0) {
            for (String imageUrl : imageUrls) {
                dataList.add(new Response009.AttachList(imageUrl));
            }
        }

        if (urls == null || urls.size() == 0) {
            showEmptyLay(true);
            ToastUtil.showShort(getResources().getString(R.string.net_error));
            return;
        }

        titleView.setTitle(getTitles());
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        list = new ArrayList<>();
        openOriList = new ArrayList<>();
        inflater = LayoutInflater.from(this);
        for (int i = 0; i < urls.size(); i++) {

            item = inflater.inflate(R.layout.ori_pic_item, null);
            list.add(item);
            openOriList.add(false);
        }
        adapter = new MyAdapter(list);

        view_pager.setAdapter(adapter);
        view_pager.setCurrentItem(newPosition);
        pageIndex.setText(newPosition + 1 + "/" + urls.size());
        view_pager.setOnPageChangeListener(new MyListener());

        if (dataList == null || dataList.size() <= 0 || dataList.size() <= newPosition) {
            ToastUtil.showShort(this, "数据异常");
            return;
        }
        if (newPosition < 0) {
            newPosition = 0;
        }
        Response009.AttachList attachList = dataList.get(newPosition);

        if (attachList == null || bottomView == null) {
            return;
        }
        if (MyTextUtils.isEmpty(attachList.descrip)) {
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
            if (desc != null) {
                desc.setText(attachList.descrip);
            }
        }
    }

    private class MyListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {

            pageIndex.setText(position + 1 + "/" + urls.size());
            setPosition(position);
            titleView.setTitle(getTitles());
            if (MyTextUtils.isEmpty(dataList.get(position).descrip)) {
                if (bottomView != null) {
                    bottomView.setVisibility(View.GONE);
                }
            } else {
                if (bottomView != null) {
                    bottomView.setVisibility(View.VISIBLE);
                }
                desc.setText(dataList.get(position).descrip);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

    }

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
            container.removeView(mList.get(position));
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View view = mList.get(position);
            final TouchImageView image = (TouchImageView) view.findViewById(R.id.image);
            final TextView openOriTv = (TextView) view.findViewById(R.id.large_pic);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            if (urls.size() <= position) {
                return mList.get(position);
            }

            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    List<FhMenuDialog.Menu> menuList = new ArrayList<>();

                    if (urls == null || TextUtils.isEmpty(urls.get(newPosition))) {
                        return false;
                    }

                    final String s =
                            urls.get(newPosition).startsWith("http") ?
                                    urls.get(newPosition)
                                    : ResServer.getAbsResUrl(urls.get(newPosition));
                    menuList.add(new FhMenuDialog.Menu("保存图片", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (menuDialog.isShowing()) {
                                menuDialog.dismiss();
                            }
                            downloadImg(s);
                        }
                    }));
                    menuList.add(new FhMenuDialog.Menu("发送给好友", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (menuDialog.isShowing()) {
                                menuDialog.dismiss();
                            }
                            if (!TextUtils.isEmpty(s)) {
                                RedirectHelper.intoSendSrcForResult(PhotoActivity222.this, s, RedirectHelper.REDIRECT_REQUEST_CODE);
                            } else {
                                ToastUtil.showShort(PhotoActivity222.this, "无效的图片地址");
                            }
                        }
                    }));

                    menuDialog = FhMenuDialog.newInst(context).addMenus(menuList).startShow();
                    QRUtils.parseImage(context, s, new QRUtils.IParseCallback() {
                        @Override
                        public void callbak(final String result) {

                            if (!TextUtils.isEmpty(result)) {

                                if (menuDialog != null && menuDialog.isShowing()) {
                                    menuDialog.addMenu(new FhMenuDialog.Menu("识别图中的二维码", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if (menuDialog != null && menuDialog.isShowing()) {
                                                menuDialog.dismiss();
                                            }

                                            CaptureResult.handleResult(context, result);
                                        }
                                    }));
                                }
                            }
                        }
                    });
                    return true;
                }
            });


            if (urls.size() > position) {

                String displayUrl;
                if (openOriList.get(position)) {
                    displayUrl = getOriPicUrl(urls.get(position));
                } else {
                    displayUrl = urls.get(position);
                }

                if (!TextUtils.isEmpty(displayUrl)) {

                    final boolean showedLoading = newPosition == position;
                    if (showedLoading) {
                        showLoadingDialog();
                    }

                    if (displayUrl.startsWith("http")) {
                        Glide.with(PhotoActivity222.this).load(displayUrl)
                                .placeholder(R.drawable.default_zixun).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .error(R.drawable.ic_nopic_big)
                                .into(new SimpleTarget<GlideDrawable>() {
                                    @Override
                                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                        if (showedLoading) {
                                            dismissLoadingDialog();
                                        }
                                        image.setImageDrawable(drawable);
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);
                                        if (showedLoading) {
                                            dismissLoadingDialog();
                                        }
                                    }
                                });
                    } else {
                        Glide.with(PhotoActivity222.this).load(ResServer.getAbsResUrl(displayUrl, !UserSession.session().hasCompanyInfo()))
                                .placeholder(R.drawable.default_banner).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .error(R.drawable.ic_nopic_big)
                                .into(new SimpleTarget<GlideDrawable>() {
                                    @Override
                                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                        if (showedLoading) {
                                            dismissLoadingDialog();
                                        }
                                        image.setImageDrawable(drawable);
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);
                                        if (showedLoading) {
                                            dismissLoadingDialog();
                                        }
                                    }
                                });
                    }
                }
            }

            if (!hasOriPicUrl(urls.get(position)) || openOriList.get(position)) {
                openOriTv.setVisibility(View.GONE);
                openOriTv.setOnClickListener(null);

            } else {
                openOriTv.setVisibility(View.VISIBLE);
                final String oriUrl = getOriPicUrl(urls.get(position));
                getOriPicSize(oriUrl, openOriTv);

                openOriTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final String lastUrl = urls.get(position).startsWith("http") ? oriUrl :
                                ResServer.getAbsResUrl(oriUrl, !UserSession.session().hasCompanyInfo());
                        Glide.with(PhotoActivity222.this).using(new ProgressModelLoader(new ProgressListener() {

                            private long lastPercent;

                            @Override
                            public void update(long bytesRead, long contentLength, boolean done) {
                                final long percent = (100 * bytesRead / contentLength);

                                if (percent - lastPercent >= 1) {
                                    lastPercent = percent;

                                    PhotoActivity222.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            openOriTv.setText(percent + "%");
                                        }
                                    });
                                }

                            }
                        })).load(lastUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .dontAnimate().error(R.drawable.ic_nopic_big).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                                openOriTv.setVisibility(View.GONE);
                                image.setImageBitmap(BitmapUtil.getMaxSupportedBitmap(bitmap));
                            }
                        });

                        openOriList.set(position, true);
                    }
                });
            }


            container.removeView(mList.get(position));
            container.addView(mList.get(position));
            return mList.get(position);
        }


    }

    private boolean show = true;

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


    public static boolean hasOriPicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.contains("@");
    }

    public static String getOriPicUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        final int index = url.indexOf("@");
        if (index != -1) {
            return url.substring(0, index);
        }

        return url;
    }

    private void sendToQuanzi(String url) {
    }

    public static void getOriPicSize(String url, final TextView tv) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        url = url + "@info";
        MyHttpUtils.get(false, url, "", OSSAndroidUpload.ImageSize.class, new MyHttpUtils.SucessCallback<OSSAndroidUpload.ImageSize>() {
            @Override
            public void success(OSSAndroidUpload.ImageSize object) {
                if (object != null) {
                    tv.setText("查看原图 " + FileSizeUtil.FormetFileSize(object.size));
                }
            }
        });
    }

    protected void downloadImg(final String imagepath) {

        if (!NetUtils.hasNetwork(this)) {
            ToastUtil.showShort("网络不给力，请稍后再试");
            return;
        }

        final String lastPath;
        if (hasOriPicUrl(imagepath)) {
            lastPath = getOriPicUrl(imagepath);
        } else {
            lastPath = imagepath;
        }
        final String fliename = lastPath.substring(lastPath.lastIndexOf("/") + 1, lastPath.length());

        File file = new File(Constant.path + fliename);
        if (file.exists()) {
            ToastUtil.showShort(this, "该图片已经下载了");
            return;
        }

        MyHttpUtils.downloadFile(lastPath, new FileCallBack(Constant.path, fliename) {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showShort(PhotoActivity222.this, "网络不给力，请稍后再试");
            }

            @Override
            public void inProgress(float progress, long total, int id) {

            }

            @Override
            public void onResponse(File response, int id) {
                Toast.makeText(PhotoActivity222.this, "成功下载到" + Constant.path, Toast.LENGTH_LONG).show();
                //通知图库更新
                PhotoActivity222.this.fileScan(Constant.path + fliename);
            }
        });
    }

    //通知图库更新
    public void fileScan(String path) {
        CommentActivity.imagePathList.add(path);
        File file = new File(path);
        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ShareSDK.stopSDK(this);
        inflater = null;
        bottomView = null;
        item = null;
        if ((dataList != null)) {
            dataList.clear();
        }
        adapter = null;
        topView = null;
        if (view_pager != null) {
            view_pager.removeAllViews();
            view_pager = null;
        }
        ActivityCollector.removeActivity(this);
        MyHttpUtils.cancelRequests(this);
    }

    public static void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null)
            return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
            Bitmap bmp = bmpDrawable.getBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }

    private void showShareDialog() {

        if (dlgShowShare == null) {

            dlgShowShare = new Dialog(this, R.style.Theme_Light_NoTitle_Dialog);
            Window win = dlgShowShare.getWindow();
            win.getDecorView().setPadding(DensityUtils.dip2px(this, 14), 0, DensityUtils.dip2px(this, 14), 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            win.setAttributes(lp);

            View view = LayoutInflater.from(this).inflate(R.layout.dialog_share, null, false);
            view.findViewById(R.id.lay_share_qq).setOnClickListener(onShareClickListener);
            view.findViewById(R.id.lay_share_quanzi).setOnClickListener(onShareClickListener);
            view.findViewById(R.id.lay_share_weixin).setOnClickListener(onShareClickListener);
            view.findViewById(R.id.lay_share_wenxin_pyq).setOnClickListener(onShareClickListener);

            dlgShowShare.setContentView(view);
            dlgShowShare.setCanceledOnTouchOutside(true);
            dlgShowShare.setCancelable(true);

        }

        dlgShowShare.show();

    }

    private String share_img;

    private View.OnClickListener onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!NetUtils.hasNetwork(PhotoActivity222.this)) {
                ToastUtil.showShort(PhotoActivity222.this, R.string.net_error);
                dlgShowShare.dismiss();
                return;
            }

            ShareSDK.initSDK(PhotoActivity222.this);

            ShareModel shareModel = new ShareModel();

            ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
            quanziModel.targetType = 1;
            quanziModel.targetSubType = newsInfo.type;
            quanziModel.isAtlas = true;
            quanziModel.targetId = newsId;
            quanziModel.targetCategory = newsInfo.categoryId;
            quanziModel.title = newsInfo.title;
            quanziModel.digest = newsInfo.digest;

            boolean isCompany = UserSession.session().hasCompanyInfo();
            shareModel.setText(newsInfo.digest);
            shareModel.setTitle(newsInfo.title);
            shareModel.setUrl(Servers.share_url + newsId);

            if (!MyTextUtils.isEmpty(share_img)) {
                quanziModel.imageUrl = ResServer.getAbsResUrl(share_img, !isCompany);
                shareModel.setImageUrl(ResServer.getAbsResUrl(share_img, !isCompany));
            }

            shareModel.quanziModel = quanziModel;

            switch (v.getId()) {
                case R.id.lay_share_weixin:
                    ShareUtil.weixin(shareModel, PhotoActivity222.this);
                    break;
                case R.id.lay_share_wenxin_pyq:
                    ShareUtil.WechatMoments(shareModel, PhotoActivity222.this);
                    break;
                case R.id.lay_share_qq:
                    ShareUtil.qq(shareModel, PhotoActivity222.this);
                    break;
                case R.id.lay_share_quanzi:
                    RedirectHelper.intoRedirectForResult(PhotoActivity222.this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
                    break;
                default:
                    break;
            }

            dlgShowShare.dismiss();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        RedirectHelper.handleRedirectResult(PhotoActivity222.this, requestCode, resultCode, data);
    }

    private Dialog dlgShowShare;
    private ViewPager view_pager;
    public View.OnClickListener onBackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            finish();
        }
    };

    private FhMenuDialog menuDialog;
}

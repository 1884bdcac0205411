/*
 * Video view for list items that adds a cover image under the play controls, passes errors to an
 * optional listener, and sizes itself 16:9. Tapping play shows loading and hands this view to
 * VideoPlayerManager. Full screen moves the view itself from its item into the activity's content
 * root and back, remembering the old parent, index and layout params in between.
 */
package com.belvitec.fiberhome.common.videoplayer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvitec.fiberhome.http.ResServer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 列表中的视频：16:9，显示封面，点击播放按钮时由 VideoPlayerManager 保证同时只播放一个；
 * 全屏时移到页面根布局并横屏，退出全屏放回原处
 */
public class XVideoView extends MyVideoView {

    private final ImageView imgCover;
    private IOnErrorListener xErrorListener;
    private boolean fullScreen;
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;

    public XVideoView(Activity activity) {
        super(activity);
        imgCover = new ImageView(activity);
        imgCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup playLayout = (ViewGroup) imgPlay.getParent();
        // Index 0 puts the cover below the existing play controls, since earlier children are
        // drawn first.
        playLayout.addView(imgCover, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                VideoPlayerManager.vpManager().playVideo(XVideoView.this);
            }
        });
        setEnable(true);
    }

    public interface IOnErrorListener {
        void onError(int what);
    }

    public void setOnErrorListener(IOnErrorListener listener) {
        this.xErrorListener = listener;
    }

    @Override
    protected void dispatchError(int what) {
        super.dispatchError(what);
        if (xErrorListener != null) {
            xErrorListener.onError(what);
        }
    }

    /** 加到条目布局的最上方 */
    public void inflateView(ViewGroup parent) {
        // Does nothing if the view is already attached anywhere, so calling it on each row bind
        // adds it only once.
        if (getParent() == null) {
            parent.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setVideoImg(String url) {
        // The resource path is turned into an absolute URL first; SOURCE caches the downloaded
        // original on disk.
        Glide.with(getContext()).load(ResServer.getAbsResUrl(url)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgCover);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only when not full screen and the parent left the height open: a width of 1080 gives
        // 1080 * 9 / 16 = 607 pixels after integer division.
        if (!fullScreen && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * 9 / 16, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    protected void toggleFullScreen() {
        if (!fullScreen) {
            normalParent = (ViewGroup) getParent();
            // Without a parent there is nothing to return to later, so full screen is not entered.
            if (normalParent == null) {
                return;
            }
            normalIndex = normalParent.indexOfChild(this);
            normalParams = getLayoutParams();
            normalParent.removeView(this);
            ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
            root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            fullScreen = true;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            ((ViewGroup) getParent()).removeView(this);
            // Restores the saved slot and params so the item layout looks as before; this relies
            // on normalParent having been set when full screen was entered.
            normalParent.addView(this, normalIndex, normalParams);
            fullScreen = false;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}

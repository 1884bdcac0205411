/*
 * Previews a local video passed in as a LocalMedia extra and, when the user sends it, returns a
 * possibly compressed copy to the calling activity. initData shows a frame of the video as a cover
 * sized to fit the screen. Tapping the cover or the play button plays the file through a
 * MediaPlayerWraper drawing on a SurfaceView of the same size. Sending pauses playback, compresses
 * into the app files directory and keeps the result only if it is non-empty and no larger than the
 * original. It then applies a 25 MB limit and network checks in dialogs before returning the file
 * under "video".
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.belvitec.R;
import com.belvitec.fiberhome.base.AsyncRunnable;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.type.YqSize;
import com.belvitec.fiberhome.common.videoplayer.FileUtils;
import com.belvitec.fiberhome.common.videoplayer.IMediaPlayerControl;
import com.belvitec.fiberhome.common.videoplayer.MediaPlayerWraper;
import com.belvitec.fiberhome.common.view.CommonDialog;
import com.belvitec.fiberhome.moudle.me.photo.LocalMedia;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.BitmapUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.fiberhome.util.VideoUtils;
import com.belvitec.fiberhome.util.ViewUtils;

import java.io.File;

/**
 * 视频预览与发送页面
 */
public class VideoBrowseActivity extends BaseActivity implements View.OnClickListener {
    private SurfaceView surfaceView;
    private IMediaPlayerControl player;
    private ImageView videoCover;
    private TextView sendBtn;
    private ImageView playBtn;
    /**
     * Read from the "mediaFile" extra in initData. setResult later overwrites its path and size
     * before returning it.
     */
    private LocalMedia localMedia;
    private ViewGroup bottomLay;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_video_browse;
    }

    @Override
    protected void initView() {
        if (titleView != null) {
            titleView.setBackGround(Color.parseColor("#000000"));
            titleView.addLeftDrawableFinish(this);
            titleView.setTitle("视频预览");
            titleView.setAlpha(0.8f);
        }
        surfaceView = (SurfaceView) getViewById(R.id.video_surface);
        surfaceView.setVisibility(View.GONE);
        // The surface view starts GONE, so its surface is created only after switchPlayState makes
        // it visible. This callback then attaches that surface to the player created just below.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player != null) {
                    player.setSurface(holder.getSurface());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        player = new MediaPlayerWraper(this);
        player.setListener(new IMediaPlayerControl.IPlayerListener() {
            @Override
            public void onStateChanged(int playbackState) {
                // State 4 marks the end of playback, so the controls and play button come back.
                // When state 1 is reported, the player is started.
                if (playbackState == 4) { // 播放结束
                    showTitleAndBottom(true);
                    playBtn.setVisibility(View.VISIBLE);
                } else if (playbackState == 1 && player != null) {
                    player.start();
                }
            }

            @Override
            public void onError(int error) {
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
            }

            @Override
            public void onBufferingUpdate(int i) {
            }
        });
        videoCover = (ImageView) getViewById(R.id.video_cover);
        videoCover.setOnClickListener(this);
        playBtn = (ImageView) getViewById(R.id.video_btn);
        playBtn.setOnClickListener(this);

        sendBtn = (TextView) getViewById(R.id.send_btn);
        sendBtn.setOnClickListener(this);
        bottomLay = (ViewGroup) getViewById(R.id.lay_bottom);
    }

    @Override
    protected void initData() {
        localMedia = (LocalMedia) getIntent().getSerializableExtra("mediaFile");
        if (localMedia != null) {
            // A frame taken by VideoUtils.getVideoPic serves both as the cover image and as the
            // source of the video's width and height. A file that yields no frame is rejected with
            // a toast, and the page closes.
            int height = BaseUtils.getScreenHeight(this);
            int width = BaseUtils.getScreenWidth(this);
            Bitmap bmp = VideoUtils.getVideoPic(localMedia.path);
            if (bmp == null) {
                ToastUtil.showShort(MyApplication.getContext(), "不能识别的视频文件");
                finish();
            } else {
                int videoHeight = bmp.getHeight();
                int videoWidth = bmp.getWidth();
                // The display size is derived from the screen and frame dimensions and applied to
                // both the surface and the cover. The picture therefore sits in the same box
                // before and during playback.
                YqSize displaySize = BitmapUtil.getDisplaySize(width, height, videoWidth, videoHeight);
                //设置播放框宽高
                ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
                lp.width = displaySize.width;
                lp.height = displaySize.height;
                surfaceView.setLayoutParams(lp);
                ViewGroup.LayoutParams coverLp = videoCover.getLayoutParams();
                coverLp.width = displaySize.width;
                coverLp.height = displaySize.height;
                videoCover.setLayoutParams(coverLp);
                videoCover.setImageBitmap(bmp);
            }
        }
    }

    /**
     * The extra key "mediaFile" must match the one initData reads. The returned LocalMedia reaches
     * the caller's onActivityResult with this request code.
     */
    public static void intoActivityForResult(@NonNull Activity context, LocalMedia localMedia, int requestCode) {
        Intent intent = new Intent(context, VideoBrowseActivity.class);
        intent.putExtra("mediaFile", localMedia);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the exit transition on every close, including the
        // toast path and setResult.
        overridePendingTransition(0, 0);
    }

    private void switchPlayState() {
        // When not playing, the data source is set and prepared again before start, and the title
        // and bottom bar are hidden during playback. Pausing shows them and the play button again.
        if (player.isPlaying()) {
            player.pause();
            playBtn.setVisibility(View.VISIBLE);
            showTitleAndBottom(true);
        } else {
            surfaceView.setVisibility(View.VISIBLE);

            player.setDataSource(localMedia.path);
            player.prepare();
            player.start();

            playBtn.setVisibility(View.GONE);
            showTitleAndBottom(false);
        }
    }

    private void showTitleAndBottom(boolean show) {
        if (show) {
            ViewUtils.setVisible(titleView, true);
            ViewUtils.setVisible(bottomLay, true);
        } else {
            ViewUtils.setVisible(titleView, false);
            ViewUtils.setVisible(bottomLay, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Errors from stop or release are only printed, so teardown finishes and the surface is
        // hidden regardless.
        stopPlayer();
    }

    private void stopPlayer() {
        try {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        surfaceView.setVisibility(View.GONE);
        playBtn.setImageResource(R.drawable.video_play_icon2);
    }

    private void pausePlayer() {
        // Does nothing when the player is not playing, so send can be pressed before any playback.
        if (player.isPlaying()) {
            player.pause();
            playBtn.setImageResource(R.drawable.video_play_icon2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_cover:
            case R.id.video_btn:
                switchPlayState();
                break;
            case R.id.send_btn:
                // Pausing first stops the video from playing on behind the compression dialog.
                pausePlayer();
                compressAndSend();
                break;
        }
    }

    private void compressAndSend() {
        showLoadingDialog("视频压缩中");
        // The file name is appended to the files-directory path with no separator added here. An
        // existing file at that path is deleted first because sendVideo judges success by presence
        // and length, and a leftover file would pass for a fresh result.
        final String outputPath = MyApplication.getApplication().getFilesDir().getAbsolutePath() + FileUtils
                .getFileName(localMedia.path);
        File file = new File(outputPath);
        if (file.exists()) {
            file.delete();
        }
        // On API 18 and above the listener-based compressVideo runs first. If it fails, the
        // failure is sent as a TCAgent event and compressVideoSync runs through BGTaskExecutors
        // instead. Below API 18 only the synchronous path is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) { //使用硬解码 android4.3以上
            VideoUtils.compressVideo(localMedia.path, outputPath, new VideoUtils.ProgressListener() {
                @Override
                public void onTranscodeProgress(double progress) {
                }

                @Override
                public void onTranscodeCompleted() {
                    dismissLoadingDialog();
                    sendVideo(outputPath);
                }

                @Override
                public void onTranscodeCanceled() {
                    // A canceled transcode only closes the dialog and sends nothing.
                    dismissLoadingDialog();
                }

                @Override
                public void onTranscodeFailed(Exception exception) {
                    TCAgent.onEvent(VideoBrowseActivity.this, "mediacodec failed", Build.MODEL + exception
                            .getMessage());
                    LogUtil.error("use ffmpeg to transcode" + exception.getMessage());
                    BGTaskExecutors.executors().post(new AsyncRunnable<Boolean>() {
                        @Override
                        public void postForeground(Boolean aBoolean) {
                            // Any result other than TRUE, including null, deletes the output, so
                            // sendVideo falls back to the original file.
                            if (!Boolean.TRUE.equals(aBoolean)) {
                                new File(outputPath).delete();
                            }
                            dismissLoadingDialog();
                            sendVideo(outputPath);
                        }

                        @Override
                        public Boolean run() {
                            return VideoUtils.compressVideoSync(localMedia.path, outputPath);
                        }
                    });
                }
            }); // 使用硬解码
        } else {
            BGTaskExecutors.executors().post(new AsyncRunnable<Boolean>() {
                @Override
                public void postForeground(Boolean aBoolean) {
                    if (!Boolean.TRUE.equals(aBoolean)) {
                        new File(outputPath).delete();
                    }
                    dismissLoadingDialog();
                    sendVideo(outputPath);
                }

                @Override
                public Boolean run() {
                    return VideoUtils.compressVideoSync(localMedia.path, outputPath);
                }
            }); // 使用软解码
        }
    }

    private void sendVideo(final String path) {
        File file = new File(path);
        File oriFile = new File(localMedia.path);
        final String lastPath;
        final long size;
        if (!file.exists()) {
            lastPath = localMedia.path;
            size = oriFile.length();
        } else {
            // The compressed file is sent only if it exists, is non-empty and is not larger than
            // the original. A 30 MB original compressed to 8 MB sends the 8 MB copy. A 0-byte or
            // 32 MB output is deleted, and the 30 MB original is used instead.
            if (file.length() > 0 && file.length() <= oriFile.length()) {
                lastPath = path;
                size = file.length();
            } else {
                lastPath = localMedia.path;
                size = oriFile.length();
                file.delete();
            }
        }
        // Compression can finish after the page is gone, and this check keeps dialogs off a
        // destroyed activity.
        if (isActDestroyed) {
            return;
        }
        // The limit is 25 * 1024 * 1024 = 26,214,400 bytes. A file of at least that size only gets
        // an error dialog, and no result is set.
        if (size >= (25 * 1024 * 1024)) {
            CommonDialog.newIns(this).setContentText("视频大小超过25M，请压缩后再选择发送。").setOneBtnText("确定").show();
        } else {
            final CommonDialog comfirmDialog = CommonDialog.newIns(this);
            String hintString = "视频压缩后文件大小为" + VideoUtils.getVideoSize(size) + "，确定要发送吗？";
            comfirmDialog.setContentText(hintString).setCancelText("取消").setComfirmText("发送").setComfirmClick(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no network the confirmation closes, an error dialog appears and the
                    // user stays on this page. On Wi-Fi the result is returned at once. On any
                    // other network a second dialog asks again: cancel closes the page without a
                    // result, and confirm returns it.
                    if (!NetUtils.hasNetwork(VideoBrowseActivity.this)) {
                        comfirmDialog.dismiss();
                        CommonDialog.newIns(VideoBrowseActivity.this).setContentText("网络不稳定，发送失败，请稍后重试").setOneBtnText
                                ("确定").show();
                        return;
                    }
                    if (NetUtils.isWifi(VideoBrowseActivity.this)) {
                        setResult(lastPath, size);
                    } else {
                        CommonDialog.newIns(VideoBrowseActivity.this).setContentText("您当前处于非wifi网络，文件较大是否继续发送？").setCancelText
                                ("取消").setCancelClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).setComfirmText("确定").setComfirmClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setResult(lastPath, size);
                            }
                        }).show();
                    }
                }
            }).show();
        }
    }

    /**
     * Overloads Activity.setResult. It writes the chosen path and byte size into the LocalMedia,
     * returns it under "video" with RESULT_OK and closes the page.
     */
    private void setResult(String lastPath, long size) {
        Intent intent = new Intent();
        localMedia.path = lastPath;
        localMedia.size = size;
        intent.putExtra("video", localMedia);
        setResult(RESULT_OK, intent);
        finish();
    }

}

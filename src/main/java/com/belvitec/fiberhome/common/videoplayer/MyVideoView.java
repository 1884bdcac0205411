/*
 * A frame that stacks, bottom to top, a TextureView sized to the video's aspect ratio, a bottom
 * control bar, a play-button cover and a buffering spinner, and drives a MediaPlayer created on
 * the first start. The flow is setVideoPath then start: start hides the cover, opens the player
 * and, while it prepares, records the request so the prepared callback calls start again. Watched
 * time is summed from the intervals between a start and the next pause, completion or release,
 * measured with elapsedRealtime. The constructor registers an audio-becoming-noisy receiver on the
 * activity, which unRegisterBroadcast removes. Full screen means the activity requests landscape
 * orientation.
 */
package com.belvitec.fiberhome.common.videoplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvitec.R;

import java.util.Locale;

/**
 * 视频播放控件（android.media.MediaPlayer + TextureView）。
 * 子视图：封面和播放按钮（R.id.layout_play / R.id.img_play）、缓冲圈（R.id.layout_loading）、底部控制条。
 * 浮在页面之上，由页面用 updateVideoLayout 跟随正文中视频占位的位置。
 */
public class MyVideoView extends FrameLayout {

    /**
     * Public so pages can show or hide the bar; as an inner class it reads the player and flags of
     * this view.
     */
    public MMediaController mMediaController;

    /**
     * The context is cast to Activity, so building this view with any other context throws
     * ClassCastException.
     */
    protected final Activity activity;
    private final XTextureView textureView;
    private final View playLayout;
    protected final ImageView imgPlay;
    private View loadingView;
    private MediaPlayer player;
    private String videoPath;
    private boolean prepared;
    private boolean pause;
    private boolean startWhenPrepared;
    /**
     * For live streams the duration is kept at 0 and the progress parts of the control bar are
     * hidden.
     */
    private boolean live;
    /**
     * False until setEnable(true), so taps on the video do not show the control bar before then.
     */
    private boolean enable;
    /**
     * Taken from the player when preparation finishes; 0 for live streams.
     */
    private int durationMs;
    /** 已播放的累计时长（毫秒）与本段播放的开始时刻 */
    private long playedMs;
    /**
     * -1 means no interval is being timed.
     */
    private long playStartAt = -1;
    private int videoWidth, videoHeight;
    private IOnCompletionListener completionListener;
    private IOnErrorListener errorListener;
    private BroadcastReceiver noisyReceiver;
    /**
     * Main-thread handler that runs the bar's progress updates and auto-hide.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MyVideoView(Activity activity) {
        this((Context) activity, null);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (Activity) context;
        setBackgroundColor(Color.BLACK);

        textureView = new XTextureView(context);
        textureView.setCallBack(new XTextureView.SurfaceCallBack() {
            @Override
            public void onSurfaceCreated(XTextureView view) {
                // When the surface appears after the player exists it is attached here; otherwise
                // openVideo attaches it.
                if (player != null) {
                    player.setSurface(view.getSurface());
                }
            }

            @Override
            public void onSurfaceDestroyed(XTextureView view) {
                if (player != null) {
                    // Detached when the surface goes away so the player does not draw to it.
                    player.setSurface(null);
                }
            }

            @Override
            public void onSurfaceUpdate(XTextureView view) {
            }
        });
        // Children added later are drawn on top, so this order puts the video at the bottom and
        // the spinner on top.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mMediaController = new MMediaController(context);
        addView(mMediaController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Hidden until a tap, a pause or the play button shows it.
        mMediaController.setVisibility(GONE);

        FrameLayout layPlay = new FrameLayout(context);
        layPlay.setId(R.id.layout_play);
        imgPlay = new ImageView(context);
        imgPlay.setId(R.id.img_play);
        imgPlay.setImageResource(android.R.drawable.ic_media_play);
        imgPlay.setScaleType(ImageView.ScaleType.CENTER);
        layPlay.addView(imgPlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(layPlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playLayout = layPlay;

        FrameLayout layLoading = new FrameLayout(context);
        layLoading.setId(R.id.layout_loading);
        layLoading.addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        layLoading.setVisibility(GONE);
        addView(layLoading, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Default spinner; initLoading can replace it with another view.
        loadingView = layLoading;

        // 拔出耳机时暂停
        noisyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // pause also shows the control bar.
                if (isPlaying()) {
                    pause();
                }
            }
        };
        // Each instance registers its receiver on the activity; unRegisterBroadcast removes it.
        this.activity.registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    public interface IOnCompletionListener {
        void onCompletion();
    }

    public interface IOnErrorListener {
        /** @param what MediaPlayer 的错误类型，1 为未知错误 */
        void onError(int what);
    }

    public void setOnCompletionListener(IOnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnErrorListener(IOnErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Protected so subclasses can report errors through the same listener.
     */
    protected void dispatchError(int what) {
        if (errorListener != null) {
            errorListener.onError(what);
        }
    }

    /** 加入页面的容器（只加一次），返回带封面、播放按钮和缓冲圈的视图 */
    public View updateVideo(Object videoInfo, ViewGroup parent) {
        // Adds this view to parent only when it has no parent yet, full width and 200 dp high (400
        // px at density 2.0); it then returns itself.
        if (getParent() == null) {
            parent.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, dip(200));
        }
        return this;
    }

    /** 全屏切换时整体替换布局参数 */
    public void updateVideoLayout(ViewGroup.LayoutParams params) {
        // Replaces the params wholesale, for example with full-screen sizes.
        setLayoutParams(params);
    }

    /** 跟随正文中视频占位的位置 */
    public void updateVideoLayout(int top) {
        // Only margin-based params are changed, and not while in full screen; a top of 300 places
        // the view 300 px below the top of its parent.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof MarginLayoutParams && !isFullScreen()) {
            ((MarginLayoutParams) lp).topMargin = top;
            setLayoutParams(lp);
        }
    }

    public void setLive(boolean live) {
        this.live = live;
        // The bar's progress parts are shown or hidden at once.
        mMediaController.updateLive();
    }

    /** 允许点击视频显示控制条 */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void initLoading(View loading) {
        // From here on showLoading and hideLoading act only on this view.
        this.loadingView = loading;
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }

    public void setVideoPath(String path) {
        // A new, different path releases the current player but keeps a pending start; the same
        // path keeps the player. A null path is stored without release, after which start does
        // nothing.
        if (path != null && !path.equals(videoPath)) {
            release(false);
        }
        this.videoPath = path;
    }

    /**
     * The first call opens the player and returns at the prepared check; the prepared callback
     * calls start again, and that call starts playback.
     */
    public void start() {
        if (videoPath == null) {
            return;
        }
        playLayout.setVisibility(GONE);
        if (player == null) {
            openVideo();
        }
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        player.start();
        pause = false;
        // Begins a new watched-time interval.
        playStartAt = SystemClock.elapsedRealtime();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mMediaController.updatePausePlay();
    }

    /** 暂停并显示控制条 */
    public void pause() {
        pause2();
        // pause is only true here if playback was really running, so the bar appears only on an
        // actual pause.
        if (pause) {
            mMediaController.show();
        }
    }

    /** 暂停，不改变控制条 */
    public void pause2() {
        if (isPlaying()) {
            player.pause();
            pause = true;
            // Closes the current interval so watched time stops growing while paused.
            countPlayed();
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mMediaController.updatePausePlay();
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /**
     * True from an actual pause until the next start, completion or release.
     */
    public boolean isPause() {
        return pause;
    }

    /** 已准备好（正在播放或暂停中） */
    public boolean isInPlaybackState() {
        return player != null && prepared;
    }

    /**
     * Stops only a prepared player, then releases it, clears any pending start and shows the cover
     * again.
     */
    public void stopPlayback() {
        if (player != null && prepared) {
            player.stop();
        }
        release(true);
        playLayout.setVisibility(VISIBLE);
    }

    /**
     * countPlayed runs first so the time up to this moment is kept; the watched total itself is
     * not reset here. With clearTargetState false a pending start stays recorded.
     */
    public void release(boolean clearTargetState) {
        countPlayed();
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        pause = false;
        if (clearTargetState) {
            startWhenPrepared = false;
        }
        hideLoading();
        mMediaController.hide();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** 视频总时长（秒） */
    public int getDuration() {
        // Whole seconds, rounded down: 125400 ms gives 125; live streams give 0.
        return durationMs / 1000;
    }

    /** 本次已观看的累计时长（秒） */
    public int getVideoDuration() {
        // Adds the running interval while playing: 30000 ms already counted plus 12000 ms since
        // the last start gives 42 seconds.
        long ms = playedMs;
        if (isPlaying() && playStartAt >= 0) {
            ms += SystemClock.elapsedRealtime() - playStartAt;
        }
        return (int) (ms / 1000);
    }

    public boolean isFullScreen() {
        // Only landscape counts; other orientations, such as sensor landscape, are not treated as
        // full screen.
        return activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /** 控制条上的全屏按钮：切换横竖屏，由页面在配置变化时调整尺寸 */
    protected void toggleFullScreen() {
        // Only the requested orientation changes; the page resizes this view when the
        // configuration changes.
        activity.setRequestedOrientation(isFullScreen() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void unRegisterBroadcast() {
        // A second call does nothing because the field is cleared; IllegalArgumentException from a
        // receiver that is not registered is caught.
        if (noisyReceiver != null) {
            try {
                activity.unregisterReceiver(noisyReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            noisyReceiver = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The bar is toggled on finger up, only when enabled and prepared. Returning true takes
        // every touch event, so the rest of the gesture also comes here.
        if (event.getAction() == MotionEvent.ACTION_UP && enable && isInPlaybackState()) {
            if (mMediaController.getVisibility() == VISIBLE) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The video is refitted whenever the view's size changes, for example on rotation.
        fitVideo();
    }

    /**
     * All listeners are set before prepareAsync so no callback is missed.
     */
    private void openVideo() {
        prepared = false;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Live streams report duration 0 whatever the player returns.
                durationMs = live ? 0 : mp.getDuration();
                hideLoading();
                // A start asked for during preparation is carried out now; start sees prepared
                // true and begins playback.
                if (startWhenPrepared) {
                    startWhenPrepared = false;
                    start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Closes the watched interval and clears the pause flag; the player is kept
                // prepared, so start can play again.
                countPlayed();
                pause = false;
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mMediaController.updatePausePlay();
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The player is released, the cover shown and the error passed on; returning true
                // keeps MediaPlayer from calling the completion listener.
                release(true);
                playLayout.setVisibility(VISIBLE);
                dispatchError(what);
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // The spinner shows while buffering and hides when buffering ends or the first
                // frame renders.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    showLoading();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    hideLoading();
                }
                return false;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // The new size is stored and the video refitted at once.
                videoWidth = width;
                videoHeight = height;
                fitVideo();
            }
        });
        // The surface may not exist yet; the texture callback attaches it later.
        if (textureView.getSurface() != null) {
            player.setSurface(textureView.getSurface());
        }
        try {
            player.setDataSource(videoPath);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            release(true);
            playLayout.setVisibility(VISIBLE);
            dispatchError(MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /**
     * Adds the time since playStartAt and sets it back to -1, so repeated calls count an interval
     * once: a start at 5000 ms and a pause at 8000 ms add 3000 ms.
     */
    private void countPlayed() {
        if (playStartAt >= 0) {
            playedMs += SystemClock.elapsedRealtime() - playStartAt;
            playStartAt = -1;
        }
    }

    /** 视频按原始比例居中显示 */
    private void fitVideo() {
        // Waits until both the video size and the view size are known; it is called from both size
        // callbacks, so whichever comes last does the fit.
        if (videoWidth <= 0 || videoHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // The smaller scale keeps the whole frame visible: a 1080 x 600 view and a 1280 x 720
        // video give min(0.84375, 0.833) and about 1066 x 600.
        float s = Math.min((float) getWidth() / videoWidth, (float) getHeight() / videoHeight);
        LayoutParams lp = (LayoutParams) textureView.getLayoutParams();
        lp.width = (int) (videoWidth * s);
        lp.height = (int) (videoHeight * s);
        textureView.setLayoutParams(lp);
    }

    /**
     * Rounds to the nearest pixel: 200 dp at density 1.5 gives 300.5, truncated to 300.
     */
    private int dip(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 125400 ms gives 125 s and "02:05"; minutes are not capped, so 3700 s gives "61:40".
     */
    private static String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 底部控制条：播放/暂停、进度、时长、全屏；显示 3 秒后自动隐藏
     */
    public class MMediaController extends LinearLayout {

        private final ImageView btnPlay;
        private final TextView txCurrent;
        private final SeekBar seekBar;
        private final TextView txDuration;

        /**
         * Refreshes progress every 500 ms and stops reposting once the bar is hidden.
         */
        private final Runnable updater = new Runnable() {
            @Override
            public void run() {
                updateProgress();
                if (getVisibility() == VISIBLE) {
                    handler.postDelayed(this, 500);
                }
            }
        };

        /**
         * Hides only while playing, so a paused player keeps its bar on screen.
         */
        private final Runnable autoHide = new Runnable() {
            @Override
            public void run() {
                if (isPlaying()) {
                    hide();
                }
            }
        };

        MMediaController(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setBackgroundColor(0x99000000);
            btnPlay = new ImageView(context);
            btnPlay.setImageResource(android.R.drawable.ic_media_play);
            btnPlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPlaying()) {
                        pause();
                    } else {
                        start();
                    }
                    // show also restarts the three-second hide timer after each button tap.
                    show();
                }
            });
            addView(btnPlay, new LayoutParams(dip(40), dip(40)));
            txCurrent = createTimeText(context);
            addView(txCurrent);
            seekBar = new SeekBar(context);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // Only user drags seek, so the programmatic setProgress in updateProgress does
                    // not; progress is in milliseconds because the bar's max is durationMs.
                    if (fromUser && isInPlaybackState()) {
                        player.seekTo(progress);
                        txCurrent.setText(formatTime(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                    // Auto-hide is stopped while dragging; releasing the thumb calls show, which
                    // starts it again.
                    handler.removeCallbacks(autoHide);
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    show();
                }
            });
            // Weight 1 lets the seek bar take the width left by the buttons and times.
            addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            txDuration = createTimeText(context);
            addView(txDuration);
            ImageView btnFull = new ImageView(context);
            btnFull.setImageResource(android.R.drawable.ic_menu_zoom);
            btnFull.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFullScreen();
                }
            });
            addView(btnFull, new LayoutParams(dip(40), dip(40)));
        }

        private TextView createTimeText(Context context) {
            TextView tv = new TextView(context);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(12);
            tv.setPadding(dip(4), 0, dip(4), 0);
            tv.setText(formatTime(0));
            return tv;
        }

        public void show() {
            setVisibility(VISIBLE);
            updatePausePlay();
            handler.removeCallbacks(updater);
            // Removing before posting keeps repeated show calls from running two update loops at
            // once.
            handler.post(updater);
            handler.removeCallbacks(autoHide);
            handler.postDelayed(autoHide, 3000);
        }

        public void hide() {
            setVisibility(GONE);
            handler.removeCallbacks(updater);
            handler.removeCallbacks(autoHide);
        }

        void updatePausePlay() {
            // Shows the pause icon only while actually playing, otherwise the play icon.
            btnPlay.setImageResource(isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }

        /** 直播没有进度和时长 */
        void updateLive() {
            // INVISIBLE keeps the space, so the full-screen button stays where it is.
            int v = live ? INVISIBLE : VISIBLE;
            txCurrent.setVisibility(v);
            seekBar.setVisibility(v);
            txDuration.setVisibility(v);
        }

        private void updateProgress() {
            // Skipped before preparation and for live streams, so the times keep their last text.
            if (!isInPlaybackState() || live) {
                return;
            }
            int position = player.getCurrentPosition();
            // The max is set on every tick because durationMs is only known after preparation.
            seekBar.setMax(durationMs);
            seekBar.setProgress(position);
            txCurrent.setText(formatTime(position));
            txDuration.setText(formatTime(durationMs));
        }
    }
}

/*
 * Wraps one MediaPlayer behind IMediaPlayerControl and reports state, errors, video size and
 * buffering to an IPlayerListener. The needed call order is setDataSource, which creates the
 * player on first use and resets it, then prepare, which prepares asynchronously, then start; a
 * start before preparation finishes is remembered and carried out by the prepared callback. The
 * screen is kept on while playing and released on pause, stop, release and completion. The
 * prepared, hasSource and startWhenPrepared flags are shared between these methods and the player
 * callbacks.
 */
package com.belvitec.fiberhome.common.videoplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.WindowManager;

/**
 * 基于 android.media.MediaPlayer 的播放器，播放时保持屏幕常亮
 */
public class MediaPlayerWraper implements IMediaPlayerControl {

    /**
     * Used only to set and clear the keep-screen-on flag on its window.
     */
    private final Activity activity;
    private MediaPlayer player;
    /**
     * Kept so a player created or reset later still gets the surface.
     */
    private Surface surface;
    private IPlayerListener listener;
    /**
     * Set by the prepared callback and cleared by setDataSource, stop, release and errors;
     * isPlaying and start depend on it.
     */
    private boolean prepared;
    /** 数据源设置成功，可以准备 */
    private boolean hasSource;
    /**
     * A start requested before preparation finished, carried out by the prepared callback.
     */
    private boolean startWhenPrepared;

    public MediaPlayerWraper(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setListener(IPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSurface(Surface surface) {
        // The surface may arrive before or after the player exists; both orders work.
        this.surface = surface;
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void setDataSource(String path) {
        if (player == null) {
            player = createPlayer();
        }
        // reset returns the player to the idle state so a new source can be set, which also makes
        // any earlier preparation invalid.
        player.reset();
        prepared = false;
        startWhenPrepared = false;
        if (surface != null) {
            player.setSurface(surface);
        }
        try {
            player.setDataSource(path);
            hasSource = true;
        } catch (Exception e) {
            // With no source, prepare does nothing; the listener gets MEDIA_ERROR_IO.
            hasSource = false;
            e.printStackTrace();
            if (listener != null) {
                listener.onError(MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    /** 异步准备，完成后回调 STATE_PREPARED */
    @Override
    public void prepare() {
        // Does nothing before setDataSource or after a failed one.
        if (player == null || !hasSource) {
            return;
        }
        try {
            // IllegalStateException, for example from calling prepare twice, is caught and
            // printed.
            player.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /** 还在准备中时，准备完成后开始播放 */
    @Override
    public void start() {
        if (player == null) {
            return;
        }
        // start does not prepare the player itself, so prepare must also be called for a deferred
        // start to happen.
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        player.start();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        notifyState(STATE_PLAYING);
    }

    @Override
    public void pause() {
        // Clears any pending start, so pausing during preparation cancels it.
        startWhenPrepared = false;
        if (isPlaying()) {
            player.pause();
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            notifyState(STATE_PAUSED);
        }
    }

    @Override
    public void stop() {
        startWhenPrepared = false;
        // After stop the player must be prepared again; prepared is cleared so a later start waits
        // for that.
        if (player != null && prepared) {
            player.stop();
            prepared = false;
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void release() {
        // The player is released and dropped; the next setDataSource creates a new one, while the
        // surface and listener are kept.
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        hasSource = false;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean isPlaying() {
        // False before preparation, so calls made then never reach player.isPlaying.
        return player != null && prepared && player.isPlaying();
    }

    private MediaPlayer createPlayer() {
        MediaPlayer mp = new MediaPlayer();
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The STATE_PREPARED notice goes out before any deferred start, so listeners see
                // it before STATE_PLAYING.
                prepared = true;
                notifyState(STATE_PREPARED);
                // The isPlaying check keeps a deferred start from running when playback is already
                // on.
                if (startWhenPrepared && !isPlaying()) {
                    startWhenPrepared = false;
                    start();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                notifyState(STATE_COMPLETED);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                prepared = false;
                if (listener != null) {
                    listener.onError(what);
                }
                return true;
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (listener != null) {
                    listener.onVideoSizeChanged(width, height);
                }
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (listener != null) {
                    listener.onBufferingUpdate(percent);
                }
            }
        });
        return mp;
    }

    /**
     * Does nothing when no listener is set.
     */
    private void notifyState(int state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }
}

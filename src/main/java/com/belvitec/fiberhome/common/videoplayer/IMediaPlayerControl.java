/*
 * Contract for a video player driven through setDataSource, prepare and start, rendering onto a
 * Surface and reporting state codes, errors, video size and buffering to a single listener.
 */
package com.belvitec.fiberhome.common.videoplayer;

import android.view.Surface;

/**
 * 播放器控制接口
 */
public interface IMediaPlayerControl {

    /** 准备完成，可以播放 */
    int STATE_PREPARED = 1;
    int STATE_PLAYING = 2;
    int STATE_PAUSED = 3;
    /** 播放结束 */
    int STATE_COMPLETED = 4;

    void setDataSource(String path);

    void prepare();

    void start();

    void pause();

    void stop();

    void release();

    boolean isPlaying();

    void setSurface(Surface surface);

    void setListener(IPlayerListener listener);

    interface IPlayerListener {
        void onStateChanged(int playbackState);

        void onError(int error);

        void onVideoSizeChanged(int width, int height);

        void onBufferingUpdate(int percent);
    }
}

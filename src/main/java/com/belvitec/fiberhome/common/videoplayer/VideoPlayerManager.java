package com.belvitec.fiberhome.common.videoplayer;

/*
 * About the video player manager class
 * (1) Class function
		Manage all the video player
		Only the latest video can play at the same time attempts to solve multiple simultaneous playback video difficulties and
 */

public class VideoPlayerManager {

    /**
     * One instance per process, created lazily under the class lock in vpManager().
     */
    private static VideoPlayerManager manager;

    private XVideoView currentVideo;

    private VideoPlayerManager() {
    }

    public static VideoPlayerManager vpManager() {
        synchronized (VideoPlayerManager.class) {
            // Singleton mode
            if (manager == null) {
                manager = new VideoPlayerManager();
            }
            return manager;
        }
    }

    // Play the video
    public void playVideo(XVideoView videoView) {
        // Starting a different view first stops the previous one, so at most one view managed here
        // plays. Passing the current view again only calls start() on it.
        synchronized (this) {
            if (currentVideo != null) {
                if (videoView != currentVideo) {
                    // Stop the current video
                    currentVideo.stopPlayback();
                }
            }
            videoView.start();
            currentVideo = videoView;
        }
    }

    // Stop the current video
    public void stopCurrentVideo() {
        synchronized (this) {
            // currentVideo is cleared only when it was in playback state; otherwise the reference
            // is kept.
            if (currentVideo != null && currentVideo.isInPlaybackState()) {
                // Stop the current video
                currentVideo.stopPlayback();
                currentVideo = null;
            }
        }
    }

    // Pause the current video
    public void pauseCurrentVideo() {
        synchronized (this) {
            if (currentVideo != null && currentVideo.isPlaying()) {
                // Pause the current video
                currentVideo.pause();
            }
        }
    }

    // Start current video
    public void resumeCurrentVideo() {
        synchronized (this) {
            // Resumes only from the paused state that XVideoView reports.
            if (currentVideo != null && currentVideo.isPause()) {
                // Start current video
                currentVideo.start();
            }
        }
    }

}

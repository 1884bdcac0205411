/*
 * Moves an XVideoView between its own place in the layout and the activity's content frame.
 * showFullScreen records the parent, layout params and child index before detaching the view.
 * exitFullScreen uses those to put the view back at the same position, so the two must be called
 * in that order.
 */
package com.belvitec.fiberhome.moudle.zixun;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvitec.fiberhome.common.videoplayer.XVideoView;

/**
 * 横屏时把播放器移到 Activity 内容区铺满，竖屏时放回原位置
 */
public class FullScreenVideo {

    private final Activity activity;
    private ViewGroup originalParent;
    private ViewGroup.LayoutParams originalParams;
    private int originalIndex;

    public FullScreenVideo(Activity activity) {
        this.activity = activity;
    }

    public void showFullScreen(XVideoView videoView) {
        ViewGroup parent = (ViewGroup) videoView.getParent();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Nothing is done when the view is detached or already full screen, so the saved original
        // position is not overwritten.
        if (parent == null || parent == content) {
            return;
        }
        originalParent = parent;
        originalParams = videoView.getLayoutParams();
        originalIndex = parent.indexOfChild(videoView);
        parent.removeView(videoView);
        content.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void exitFullScreen(XVideoView videoView) {
        if (originalParent == null || videoView.getParent() == originalParent) {
            return;
        }
        ((ViewGroup) videoView.getParent()).removeView(videoView);
        originalParent.addView(videoView, originalIndex, originalParams);
        // Clearing the saved parent makes a repeated exit a no-op.
        originalParent = null;
    }
}

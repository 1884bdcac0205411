/*
 * Callback through which the video detail reports entering or leaving full screen.
 */
package com.belvitec.fiberhome.moudle.me.favorite.msgdetail;

public interface FullScreenDelegate {
    void fullScreen(boolean isFullScreen);
}

/*
 * Names the stages a video moves through, from INIT to STOPPED.
 */
package com.belvitec.fiberhome.common.videoplayer;

public enum VideoState {
    INIT,
    PARSING,
    PREPARING,
    PREPARED,
    PLAYING,
    PAUSED,
    STOPPED,
}

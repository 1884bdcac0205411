/*
 * Receives the cumulative bytes read, the total length and an end-of-stream flag.
 */
package com.belvitec.opensource.glide.progress;

/**
 * 图片下载进度
 */
public interface ProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}

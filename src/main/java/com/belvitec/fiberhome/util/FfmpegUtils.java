/*
 * Video cropping entry point whose shown implementation never crops.
 */
package com.belvitec.fiberhome.util;

/**
 * ffmpeg视频裁剪。安装包未带ffmpeg本地库，isFfmpegLoaded为false：
 * 裁剪不可用，调用方按失败处理（发送原视频、不截取封面中间部分）。
 */
public class FfmpegUtils {
    public static boolean isFfmpegLoaded = false;

    /**
     * 把视频裁剪为 width x height（从(x, y)处开始），成功返回true；没有ffmpeg时总是false
     */
    public static boolean cropVideoFile(String input, String output, int width, int height, int x, int y) {
        // Only logs the input path and returns false; the output file is not written, so callers
        // must take their failure path.
        LogUtil.e("FfmpegUtils", "ffmpeg不可用，未裁剪:" + input);
        return false;
    }
}

/*
 * compressVideo runs compressVideoSync on a new thread, then posts its outcome to the listener on
 * the main thread. Other helpers format durations and byte sizes and grab a video frame as a
 * bitmap.
 */
package com.belvitec.fiberhome.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 视频工具。安装包没有视频转码器，"压缩"把原视频复制到输出路径（大小不变），
 * 进度和结果按转码器的回调报告。
 */
public class VideoUtils {

    /**
     * compressVideo delivers either one progress call with 1.0 followed by completion, or a single
     * failure.
     */
    public interface ProgressListener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    /**
     * 后台压缩，回调在主线程
     */
    public static void compressVideo(final String inputPath, final String outputPath, final ProgressListener listener) {
        // The Handler is bound to the main looper, so results arrive on the main thread whatever
        // thread called compressVideo.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = compressVideoSync(inputPath, outputPath);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null listener the copy still runs, and only the reporting is
                        // skipped.
                        if (listener == null) {
                            return;
                        }
                        if (ok) {
                            listener.onTranscodeProgress(1.0);
                            listener.onTranscodeCompleted();
                        } else {
                            listener.onTranscodeFailed(new IOException("无法处理视频文件 " + inputPath));
                        }
                    }
                });
            }
        }).start();
    }

    public static Boolean compressVideoSync(String inputPath, String outputPath) {
        // Returns false for a null path, a missing file, a directory, or a failed copy.
        // Short-circuiting means FileUtil.copyFile is only called when the input is an existing
        // regular file.
        return inputPath != null && new File(inputPath).isFile() && FileUtil.copyFile(inputPath, outputPath);
    }

    /**
     * 秒数格式化为 mm:ss（超过一小时为 h:mm:ss）
     */
    public static String formatVideoDuration(long seconds) {
        // Negative durations display as 00:00.
        if (seconds < 0) {
            seconds = 0;
        }
        // Example: 3725 s gives h=1, m=2, s=5, printed as 1:02:05. 125 s gives 02:05.
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            // Formatting uses the device locale, so some locales print their own digits.
            return String.format(Locale.getDefault(), "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", m, s);
    }

    /**
     * Same output as formatVideoDuration.
     */
    public static String getVideoDuration(long seconds) {
        return formatVideoDuration(seconds);
    }

    /**
     * 字节数格式化为 K / M
     */
    public static String getVideoSize(long size) {
        DecimalFormat df = new DecimalFormat("#0.0");
        // Below 1048576 bytes the size shows in kilobytes, for example 1536 gives 1.5K. Otherwise
        // it shows in megabytes, for example 3145728 gives 3.0M.
        if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "K";
        }
        return df.format(size / (1024.0 * 1024)) + "M";
    }

    /**
     * 视频第一帧，读取失败返回null
     */
    public static Bitmap getVideoPic(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // An unreadable path or unsupported file throws from setDataSource and yields null.
            // getFrameAtTime can also return null itself.
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // release runs on every path to free the native retriever.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Records from an already open camera into the given output path. startRecording unlocks the
 * camera for the recorder and keeps the screen on; stopRecording stops, reports whether a file was
 * kept, and through releaseRecorder frees the recorder and locks the camera back so the caller can
 * use it again.
 */
package com.belvitec.fiberhome.common.videoplayer;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.WindowManager;

import java.io.File;

/**
 * 用已打开的相机录制 mp4 小视频（H.264 + AAC，SmartCamera.VIDEO_WIDTH x VIDEO_HEIGHT，竖屏）
 */
public class MediaRecorderWrapper {

    private final Activity activity;
    private final String outputPath;
    private final Camera camera;
    private MediaRecorder recorder;
    private boolean recording;

    public MediaRecorderWrapper(Activity activity, String outputPath, Camera camera) {
        this.activity = activity;
        this.outputPath = outputPath;
        this.camera = camera;
    }

    public void startRecording() {
        // Calling start a second time, or without a camera, does nothing.
        if (recording || camera == null) {
            return;
        }
        recorder = new MediaRecorder();
        try {
            // The camera must be unlocked before setCamera so the recorder can use it.
            camera.unlock();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // MediaRecorder needs the sources before the output format, and the encoders, size,
            // bit rate and output file after it, with prepare before start; another order throws
            // IllegalStateException.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoSize(SmartCamera.VIDEO_WIDTH, SmartCamera.VIDEO_HEIGHT);
            // 1024 * 1024 = 1,048,576 bits per second.
            recorder.setVideoEncodingBitRate(1024 * 1024);
            recorder.setOrientationHint(90);
            recorder.setOutputFile(outputPath);
            recorder.prepare();
            recorder.start();
            recording = true;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure releases the half-built recorder and relocks the camera, leaving
            // recording false.
            releaseRecorder();
        }
    }

    /** @return 是否得到了有效的视频文件（录制时间太短时 stop 失败，文件被删除） */
    public boolean stopRecording() {
        if (!recording) {
            return false;
        }
        recording = false;
        boolean ok;
        try {
            recorder.stop();
            ok = true;
        } catch (RuntimeException e) {
            ok = false;
            new File(outputPath).delete();
        }
        releaseRecorder();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return ok;
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        try {
            camera.lock();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}

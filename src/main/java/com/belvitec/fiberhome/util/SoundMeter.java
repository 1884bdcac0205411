/*
 * Records microphone audio into AMR narrowband files in a voice folder on external storage, and
 * reports the live level. Only one MediaRecorder is held at a time. startNew releases any earlier
 * recorder, stopAndRelease ends and frees it, and getAmplitude reads it while it exists.
 */
package com.belvitec.fiberhome.util;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

/**
 * 聊天语音录制（AMR）
 */
public class SoundMeter {
    /**
     * Set by startNew and cleared by stopAndRelease, including when startNew fails partway
     * through.
     */
    private MediaRecorder mRecorder;

    /**
     * 语音文件目录 SD卡/CarApplication/voice/
     */
    public static String getChatVoiceSavePath() {
        // Creates the folder on first use so recorders and downloads have a parent directory.
        File dir = new File(Environment.getExternalStorageDirectory() + "/CarApplication/voice/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 语音文件是否已下载到本地
     */
    public static boolean isDownloadedVideo(String fileName) {
        File file = new File(getChatVoiceSavePath(), fileName);
        // A zero-length file counts as not downloaded.
        return file.exists() && file.length() > 0;
    }

    /**
     * 开始录音，文件名 groupId_时间.amr；无法录音时返回null
     */
    public File startNew(long groupId) {
        // Ends any recording in progress first, so two recorders never hold the microphone at
        // once.
        stopAndRelease();
        File file = new File(getChatVoiceSavePath(), groupId + "_" + System.currentTimeMillis() + ".amr");
        try {
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, format, encoder, output file, then prepare
            // and start. Changing the order causes IllegalStateException.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(file.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the recorder is released and the partial file is deleted, so callers only
            // ever see null.
            stopAndRelease();
            file.delete();
            return null;
        }
    }

    public void stopAndRelease() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (Exception e) {
            // 录音时间过短或未开始时stop会抛异常
        }
        // release runs even after stop threw, so the native recorder is always freed.
        mRecorder.release();
        mRecorder = null;
    }

    /**
     * 当前音量等级（约0~12）
     */
    public double getAmplitude() {
        if (mRecorder == null) {
            return 0;
        }
        try {
            // getMaxAmplitude returns the peak since the previous call, at most 32767, so dividing
            // by 2700 gives about 12.1 at full scale.
            return mRecorder.getMaxAmplitude() / 2700.0;
        } catch (Exception e) {
            return 0;
        }
    }
}

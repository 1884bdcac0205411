/*
 * Plays chat voice messages through one shared MediaPlayer owned by a lazily created singleton.
 * Callers must call init first to create the player and fetch the audio and sensor services. Each
 * startVoice call stops the current clip and resolves a local path or remote URL with
 * checkDownload, which may also start a background download. It then prepares and plays the clip.
 * State shared across calls is the sounding message, the view holder animating it and a progress
 * timer; stopVoice, completion and errors reset them. While the proximity listener is registered
 * by onResume, it switches the audio mode during playback, and destroy releases the player.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.belvitec.R;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response078.Chat;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.SoundMeter;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class VoiceControl implements SensorEventListener {

    /**
     * Single shared instance; a new one is built only while it is null, so after creation every
     * caller gets the same player and state.
     */
    private static VoiceControl myControl;
    private MediaPlayer mediaPlayer;
    /**
     * Set by init and cleared by destroy; the player and services exist only while this is true.
     */
    public boolean mInited = false;

    /**
     * Holder whose bubble is animating for the current clip; set only by the holder-based
     * startVoice and cleared whenever playback ends.
     */
    public VoiceMsgViewHolder voiceView;
    /**
     * Message currently playing, or null; checkSoundMsg compares against it to decide whether a
     * tap starts or stops playback.
     */
    private Chat soundingMsg;
    private AudioManager mAudioManager;

    private SensorManager mSensorManager;
    private Sensor mProximiny;

    /**
     * Progress ticker created only by the Chat-based startVoice; cancelled and nulled on
     * completion, error or stopVoice.
     */
    private Timer timer;

    private VoiceControl() {
    }

    /**
     * Locking on the class object makes the null check and creation atomic, so two threads cannot
     * create two instances.
     */
    public static VoiceControl myControl() {
        synchronized (VoiceControl.class) {
            if (myControl == null) {
                myControl = new VoiceControl();
            }
            return myControl;
        }
    }

    /**
     * Must run before any startVoice, pause or sensor call, since those dereference the player and
     * managers without null checks.
     */
    public void init() {
        mediaPlayer = new MediaPlayer();
        mAudioManager = (AudioManager) MyApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) MyApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
        // May be null on devices without a proximity sensor.
        mProximiny = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mInited = true;
    }

    /**
     * Returns what to hand to setDataSource: null when the file is missing locally and there is no
     * network, the remote URL while a download runs, or a path picked by sendState once the file
     * name is found locally.
     */
    private String checkDownload(boolean isCompany, Chat msg) {
        // The local file name is the last path segment of fileurl, e.g. "a/b/v1.amr" gives
        // "v1.amr"; downloadVoiceFile saves under the same name.
        String mVoiceName = msg.fileurl.substring(msg.fileurl.lastIndexOf("/") + 1);
        File localVoiceFile;
        String playUrl;
        boolean isDownloaded = SoundMeter.isDownloadedVideo(mVoiceName);
        if (!isDownloaded) {
            if (NetUtils.hasNetwork(MyApplication.getApplication().getApplicationContext())) {
                playUrl = ResServer.getAbsResUrl(msg.fileurl, !isCompany);
                // The clip is streamed from the remote URL now while a copy is fetched for later
                // plays.
                downloadVoiceFile(msg, isCompany);
            } else {
                playUrl = null;
            }

        } else {
            // States 1 and 3 use fileurl itself as the playable source, unchanged.
            if (msg.sendState == 1 || msg.sendState == 3) {
                playUrl = msg.fileurl;
            } else if (msg.sendState == 4 || msg.sendState == 5) {
                playUrl = ResServer.getAbsResUrl(msg.fileurl, !isCompany);
                if (msg.sendState == 5)
                    downloadVoiceFile(msg, isCompany);
            } else {
                // Any other state plays the copy in the chat voice folder.
                localVoiceFile = new File(SoundMeter.getChatVoiceSavePath(), mVoiceName);
                playUrl = localVoiceFile.getAbsolutePath();
            }
        }
        return playUrl;
    }

    /**
     * 下载语音文件
     *
     * @param msg
     * @param isCompany
     */
    private void downloadVoiceFile(final Chat msg, boolean isCompany) {
        // Same naming as checkDownload so the saved file is found by name on the next play.
        String mVoiceName = msg.fileurl.substring(msg.fileurl.lastIndexOf("/") + 1);
        final File mSaveFile = new File(SoundMeter.getChatVoiceSavePath(), mVoiceName);
        String url = ResServer.getAbsResUrl(msg.fileurl, !isCompany);
        MyHttpUtils.downloadFile(url, new FileCallBack(mSaveFile.getParent(), mSaveFile.getName()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Marking state 5 makes the next checkDownload stream remotely and retry the
                // download.
                msg.sendState = 5;
                QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(msg, msg.groupId);
                // Persists the new state to the stored message, then refreshes the group's
                // last-message info if the group is still known.
                m.update(m.getId());
                QuanZiGroup q = QuanZiController.getQuanZiGoup(msg.groupId);
                if (q != null) {
                    q.saveOrUpdateLastChatMessageInfo(msg);
                }
                // Removes any partial file so it is not left under the name checkDownload looks
                // for.
                mSaveFile.delete();
            }

            @Override
            public void onResponse(File response, int id) {
            }
        });
    }

    /**
     * Plays the message bound to a view holder and animates that bubble. A null URL from
     * checkDownload makes setDataSource throw, which the catch handles by resetting state.
     */
    public void startVoice(VoiceMsgViewHolder imageView) {
        // Stopping first returns the previous holder's bubble to its idle look and clears the old
        // message before the new one is set.
        stopVoice();
        soundingMsg = imageView.getMsgObj();
        voiceView = imageView;
        String playUrl = checkDownload(imageView.isCompanyGroup, soundingMsg);
        try {
            // Resets to normal mode so a clip starts on the speaker even if the proximity sensor
            // left in-call mode set.
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(playUrl);
            // prepare is synchronous and, for a remote URL, waits on the network in the calling
            // thread.
            mediaPlayer.prepare();
            mediaPlayer.start();
            voiceView.startVoiceAnim();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    operBackgroundMusic(MUSICSERVICECOMMAND_PLAY);
                    // The holder may have been rebound to another message since playback began;
                    // only stop its animation if it still shows this one.
                    if (soundingMsg != null && soundingMsg.equals(voiceView.getMsgObj()))
                        voiceView.stopVoiceAnim();
                    soundingMsg = null;
                    voiceView = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaPlayer != null)
                mediaPlayer.stop();
            if (voiceView != null)
                voiceView.stopVoiceAnim();
            operBackgroundMusic(MUSICSERVICECOMMAND_PLAY);
            soundingMsg = null;
            voiceView = null;
        }
    }

    /**
     * Plays a message without a view holder, reporting start, progress, pause, resume, stop and
     * completion through voicePlayListener instead of an animation.
     */
    public void startVoice(Chat chat,boolean isCompanyGroup) {
        // stopVoice fires onStop on the listener, so a listener sees onStop before the new
        // onStart.
        stopVoice();
        soundingMsg = chat;
        String playUrl = checkDownload(isCompanyGroup, soundingMsg);

        // With no local file and no network, shows a "playback failed" notice on the top activity
        // instead of playing.
        if (TextUtils.isEmpty(playUrl)) {
            Dialog dialog = DialogUtil.getCustomeNoticeDialog(ActivityCollector.getTop(), R.style.loadingDialog, "播放失败");
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            dialog.show();
        } else {
            try {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                mediaPlayer.reset();
                mediaPlayer.setDataSource(playUrl);
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        operBackgroundMusic(MUSICSERVICECOMMAND_PLAY);
                        soundingMsg = null;
                        voiceView = null;
                        timer.cancel();
                        timer = null;
                        if (voicePlayListener!=null)
                            voicePlayListener.onComplete();
                    }
                });
                if (voicePlayListener!=null)
                    voicePlayListener.onStart();
                // Fires immediately and then every 30 ms on the Timer's own thread, so
                // onProgressUpdate arrives off the main thread; the position is in milliseconds.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mediaPlayer.isPlaying() && voicePlayListener!=null)
                            voicePlayListener.onProgressUpdate(mediaPlayer.getCurrentPosition());
                    }
                }, 0, 30);
            } catch (Exception e) {
                if (mediaPlayer != null)
                    mediaPlayer.stop();
                operBackgroundMusic(MUSICSERVICECOMMAND_PLAY);
                soundingMsg = null;
                voiceView = null;
                // the timer is only created once playback has started
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (voicePlayListener != null)
                    voicePlayListener.onStop();
            }
        }
    }

    /**
     * Pauses without a state check; the listener is told regardless.
     */
    public void pause(){
        mediaPlayer.pause();
        if (voicePlayListener!=null)
            voicePlayListener.onPause();
    }

    public void resume(){
        mediaPlayer.start();
        if (voicePlayListener!=null)
            voicePlayListener.onResume();
    }

    public boolean isPlaying(){
        return mediaPlayer==null ? false:mediaPlayer.isPlaying();
    }

    /**
     * Relies on Chat.equals to match the same message across different object instances.
     */
    public boolean checkSoundMsg(Chat msg) {
        return soundingMsg != null && soundingMsg.equals(msg);
    }

    /**
     * Resets everything in order: player, timer, audio focus, then the animation check, which must
     * run before soundingMsg is cleared or the match would always fail.
     */
    public void stopVoice() {
        tryStopVoice();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        operBackgroundMusic(MUSICSERVICECOMMAND_PLAY);
        if (voiceView != null) {
            if (checkSoundMsg(voiceView.getMsgObj()))
                voiceView.stopVoiceAnim();
        }
        voiceView = null;
        soundingMsg = null;
        if (voicePlayListener!=null)
            voicePlayListener.onStop();
    }

    private void tryStopVoice() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * After this the singleton keeps existing but has no player, so init must run again before
     * playing.
     */
    public void destroy() {
        stopVoice();
        mInited = false;
        mAudioManager = null;
        mSensorManager = null;
        mProximiny = null;
        if (timer != null)
            timer.cancel();
        voicePlayListener = null;
        try {
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaPlayer = null;
        }
    }

    /**
     * Pairs with onPause; registration is skipped once destroy has nulled the manager.
     */
    public void onResume() {
        if (mSensorManager != null) {
            mSensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Leaving the screen always stops playback as well as sensor updates.
     */
    public void onPause() {
        stopVoice();// 停止聊天语音播放
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Proximity reading, where a value equal to the sensor's maximum range is treated as
        // nothing near the phone.
        float f_proximiny = event.values[0];
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    // Far means the normal speaker mode; anything closer switches to a call mode,
                    // which routes sound to the earpiece.
                    if (f_proximiny == mProximiny.getMaximumRange()) {
                        Log.e("zzzzzzz", "onSensorChanged maximum range mode normal");
                        mAudioManager.setMode(AudioManager.MODE_NORMAL);
                    } else {
                        Log.e("zzzzzzz", "onSensorChanged mode in call. sdk verison: " + android.os.Build.VERSION.SDK_INT);
                        // API 21 and up use communication mode, older versions in-call mode.
                        if (android.os.Build.VERSION.SDK_INT >= 21) {
                            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        } else {
                            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                        }
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private static final String MUSICSERVICECOMMAND_PAUSE = "pause";

    private static final String MUSICSERVICECOMMAND_PLAY = "play";

    /**
     * Maps a command string to audio focus: "pause" requests transient focus, "play" gives it up;
     * any other string does nothing.
     */
    private void operBackgroundMusic(String command) {
        if (MUSICSERVICECOMMAND_PAUSE.equals(command)) {
            muteAudioFocus(true);
        } else if (MUSICSERVICECOMMAND_PLAY.equals(command)) {
            muteAudioFocus(false);
        }
    }

    /**
     * Uses its own AudioManager lookup, not mAudioManager, so it still works after destroy has
     * nulled that field. Returns whether the request or abandon was granted.
     */
    public boolean muteAudioFocus(boolean bMute) {
        boolean result = false;
        AudioManager am = (AudioManager) MyApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (bMute) {
            result = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT));
        } else {
            result = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == am.abandonAudioFocus(null));
        }
        Log.d("ANDROID_LAB", "pauseMusic bMute=" + bMute + " result=" + result);
        return result;
    }

    /**
     * Callbacks used only by the Chat-based startVoice and by pause, resume and stopVoice.
     */
    public interface VoicePlayListener{
        void onStart();
        void onPause();
        void onResume();
        void onProgressUpdate(int progress);
        void onStop();
        void onComplete();
    }

    private VoicePlayListener voicePlayListener;

    public void setVoicePlayListener(VoicePlayListener voicePlayListener) {
        this.voicePlayListener = voicePlayListener;
    }
}

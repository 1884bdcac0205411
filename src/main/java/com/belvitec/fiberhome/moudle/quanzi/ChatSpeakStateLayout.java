/*
 * Shows the hold-to-talk recording overlay and manages one voice recording per press. The caller
 * feeds touch events into dealTouchEvent. A press starts a SoundMeter recording and shows the
 * overlay. Dragging above cancelHeight switches to a cancel state. Release stops the recording,
 * and the file is either deleted or reported to the host's ViewCallback with its duration. Two
 * self-rescheduling runnables on one Handler share the state. One polls amplitude every 400 ms to
 * swap the volume icon; the other counts seconds, shows the last ten, and auto-stops at 60.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.moudle.activity.detail.ViewCallback;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.SoundMeter;
import com.belvitec.fiberhome.util.ToastUtil;

import java.io.File;

/**
 * 语音聊天状态Layout
 */

public class ChatSpeakStateLayout extends RelativeLayout {
    /**
     * Eight volume images; setVoiceVolumes clamps its index into 0..7.
     */
    private final int[] voiceVolumes = new int[]{R.drawable.chat_volume1, R.drawable.chat_volume2, R.drawable.chat_volume3, R.drawable.chat_volume4, R.drawable.chat_volume5, R.drawable.chat_volume6, R.drawable.chat_volume7, R.drawable.chat_volume8};

    private View txSpeakTip1;
    private View txSpeakTip2;
    private View imgSpeakCancel;
    private View imgSpeakRecordingLeft;
    private ImageView imgSpeakRecordingRight;
    private TextView txSpeakCountdown;

    private SoundMeter soundMeter = new SoundMeter();
    private File recordingFile;
    private long recordingTimestamp;
    /**
     * True while the finger is below the cancel line, meaning release keeps the recording.
     */
    private boolean isRecording = true;//手指是否仍在录音box内
    /**
     * Seconds counted by runCountdown; this value drives the countdown display and the 60-second
     * auto-stop.
     */
    private int mRecoringTime;//录制时间
    private static final int MAX_RECORDING_TIME = 60;// 最长录音时间

    private Handler handler = new Handler();

    private ViewCallback viewCallback;
    private Context context;
    /**
     * Set when startRecording gets no usable file. stopRecording then skips the timing, deletion
     * and callback steps.
     */
    private Boolean noRecord = false;//是否录制失败

    /**
     * This runnable keeps rescheduling itself until handler.removeCallbacks is called in
     * startRecording or stopRecording.
     */
    private Runnable runAmplitude = new Runnable() {
        @Override
        public void run() {
            if (soundMeter != null) {
                double amp = soundMeter.getAmplitude();
                // The amplitude is truncated to int before clamping; for example 3.7 selects index
                // 3.
                setVoiceVolumes((int) amp);
                handler.postDelayed(runAmplitude, 400);
            }
        }
    };

    private Runnable runCountdown = new Runnable() {
        @Override
        public void run() {
            // Counting happens before the display refresh. On tick 51 the overlay shows 9. On tick
            // 60 it shows 0 and then stops.
            mRecoringTime++;
            setRecordState(isRecording);
            if (mRecoringTime == MAX_RECORDING_TIME) {
                // Reaching the limit stops the recording as a keep, not a cancel, even if the
                // finger is still down.
                stopRecording(false);
            } else {
                handler.postDelayed(runCountdown, 1000);
            }
        }
    };

    public ChatSpeakStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_quanzi_voice_state, this);
        this.context = context;
        txSpeakTip1 = findViewById(R.id.tx_speak_tip1);
        txSpeakTip2 = findViewById(R.id.tx_speak_tip2);
        imgSpeakCancel = findViewById(R.id.img_speak_cancel);
        imgSpeakRecordingLeft = findViewById(R.id.img_speak_recording_left);
        imgSpeakRecordingRight = (ImageView) findViewById(R.id.img_speak_recording_right);
        txSpeakCountdown = (TextView) findViewById(R.id.tx_speak_countdown);
    }

    public ChatSpeakStateLayout(Context context) {
        this(context, null);
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The host activity must implement ViewCallback to receive finished recordings; otherwise
        // they are still stopped but nothing is reported.
        if (getContext() instanceof ViewCallback) {
            this.viewCallback = (ViewCallback) getContext();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        viewCallback = null;
        // Releasing here stops the recorder if the view leaves the window mid-recording.
        soundMeter.stopAndRelease();
    }

    /**
     * cancelHeight is compared with raw screen Y. Moving above it, to a smaller Y, marks a cancel,
     * and moving back below restores recording; a Y exactly equal changes nothing. For example,
     * with cancelHeight 800 a rawY of 750 cancels.
     */
    public void dealTouchEvent(MotionEvent event, int cancelHeight, long groupId) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isRecording = true;
                setRecordState(isRecording);
                startRecording(groupId);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // stopRecording hides this view. So an UP or CANCEL that arrives after the
                // 60-second auto-stop is ignored instead of stopping twice.
                if (getVisibility() != GONE)
                    stopRecording(isRecording ? false : true);
            }
            break;
            case MotionEvent.ACTION_MOVE:
                if (isRecording && event.getRawY() < cancelHeight) {
                    isRecording = false;
                    setRecordState(isRecording);
                } else if (!isRecording && event.getRawY() > cancelHeight) {
                    isRecording = true;
                    setRecordState(isRecording);
                }
                break;
        }
    }

    private void startRecording(long groupId) {
        // noRecord is reset on each press, so an earlier failure does not suppress this one.
        noRecord = false;
        setVisibility(View.VISIBLE);//显示语音录制布局箱
        recordingFile = soundMeter.startNew(groupId);
        recordingTimestamp = System.currentTimeMillis();

        // A null or zero-length file counts as a failed start.
        if (recordingFile != null && recordingFile.length() > 0) {
            Log.e("voicedebug", "recordingFile------------------------------->" + recordingFile.toString());
            //处理话筒音量
            handler.removeCallbacks(runAmplitude);
            handler.post(runAmplitude);
            //处理录音倒计时
            mRecoringTime = 0;
            handler.removeCallbacks(runCountdown);
            handler.postDelayed(runCountdown, 1000);
        } else {
            // On failure the error dialog is shown and amplitude polling still starts, but no
            // countdown does, so only release ends this state.
            showBykickedOutDialog();
            noRecord = true;
            handler.removeCallbacks(runAmplitude);
            handler.post(runAmplitude);
        }


    }

    private void stopRecording(boolean isCancalRecord) {
        setVisibility(View.GONE);
        handler.removeCallbacks(runAmplitude);

        //停止录音倒计时
        handler.removeCallbacks(runCountdown);

        soundMeter.stopAndRelease();
        Log.e("voicedebug", "noRecord-------------------->" + noRecord);
        if (!noRecord) {
            // Duration is measured by the wall clock in whole seconds, truncated and capped at 60.
            // For example, 1.9 s becomes 1, which is too short, so the file is deleted.
            int fileRecordTime = (int) ((System.currentTimeMillis() - recordingTimestamp) / 1000);
            if (fileRecordTime > MAX_RECORDING_TIME) {

                fileRecordTime = MAX_RECORDING_TIME;
            }
            if (isCancalRecord || fileRecordTime < 2)//录制时长不小于两秒
            {
                if (recordingFile != null && recordingFile.exists()) {
                    recordingFile.delete();
                }
                LogUtil.e("取消录音， 或者录制时间过短");
                // The too-short toast appears only for a release inside the box; a deliberate
                // cancel deletes silently.
                if (!isCancalRecord) {
                    ToastUtil.showShort("录音时间过短");
                }

            } else {
                LogUtil.e("录制完成");
                mRecoringTime = 0;
                if (recordingFile != null && viewCallback != null) {
                    // Action 140 carries the duration in seconds and the absolute file path.
                    viewCallback.onViewCallback(140, fileRecordTime, recordingFile.getAbsolutePath());
                }
            }
        }

    }

    //设置录音状态
    private void setRecordState(boolean isRecording) {
        // The parameter shadows the field, so callers decide which state is drawn.
        if (isRecording) {
            txSpeakTip2.setVisibility(GONE);
            txSpeakTip1.setVisibility(VISIBLE);
            imgSpeakCancel.setVisibility(GONE);
            // In the last ten seconds the microphone icons give way to the remaining seconds; for
            // example mRecoringTime 55 shows "5".
            if (mRecoringTime > MAX_RECORDING_TIME - 10) {
                imgSpeakRecordingLeft.setVisibility(GONE);
                imgSpeakRecordingRight.setVisibility(GONE);
                txSpeakCountdown.setVisibility(VISIBLE);
                txSpeakCountdown.setText(String.valueOf(MAX_RECORDING_TIME - mRecoringTime));
            } else {
                imgSpeakRecordingLeft.setVisibility(VISIBLE);
                imgSpeakRecordingRight.setVisibility(VISIBLE);
                txSpeakCountdown.setVisibility(GONE);
            }
        } else {
            txSpeakTip1.setVisibility(GONE);
            txSpeakTip2.setVisibility(VISIBLE);
            imgSpeakCancel.setVisibility(VISIBLE);

            imgSpeakRecordingLeft.setVisibility(GONE);
            imgSpeakRecordingRight.setVisibility(GONE);
            txSpeakCountdown.setVisibility(GONE);
        }
    }


    /**
     * 设置或更新话筒声音图标
     *
     * @param amplitude 振幅
     */
    private void setVoiceVolumes(int amplitude) {
        // Out-of-range amplitudes are clamped, so negative values show the lowest image and 8 or
        // more show the highest.
        if (amplitude < 0) {
            amplitude = 0;
        } else if (amplitude >= voiceVolumes.length) {
            amplitude = voiceVolumes.length - 1;
        }
        imgSpeakRecordingRight.setImageResource(voiceVolumes[amplitude]);
    }

    private void showBykickedOutDialog() {
        // context is cast to Activity, so this view must be created with an Activity context.
        final Dialog dialog = DialogUtil.getMenuDialog((Activity) context,
                LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null), Gravity.CENTER);

        TextView tx_title = (TextView) dialog.findViewById(R.id.tx_title);
        tx_title.setText("录音失败");
        TextView msg = (TextView) dialog.findViewById(R.id.tx_msg);
        // btn_confirm is hidden along with the divider, and btn_cancel serves as the single
        // acknowledge button.
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_confirm);
        btnCancel.setVisibility(GONE);
        dialog.findViewById(R.id.line_white).setVisibility(GONE);
        Button btnOk = (Button) dialog.findViewById(R.id.btn_cancel);

        btnOk.setBackgroundResource(R.drawable.update_dialog_selector);
        btnOk.setText("我知道了");
        msg.setText("检测到录音失败，请尝试开启录音权限并确认听筒处于开启");

        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The dialog cannot be dismissed by back or an outside touch; only the button closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.show();
    }


}

/*
 * Counts down on the main thread by posting mTick once per interval. Each tick subtracts one
 * interval from mRemaining and reports the remaining time with the elapsed percentage; when it
 * reaches zero, onFinish runs instead. mRunning gates the runnable, so pause and cancel stop it
 * even if a tick is already queued. start always restarts from the full duration, while resume
 * continues from mRemaining.
 */
package com.belvitec.fiberhome.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 可暂停的倒计时（主线程回调）。剩余时间按间隔整数递减。
 */
public abstract class AdvancedCountdownTimer {
    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private long mRemaining;
    private boolean mRunning;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            mRemaining -= mCountdownInterval;
            // Clamping lets a duration that is not a multiple of the interval still finish once.
            // For 2500 ms at 1000 ms ticks, the timer reports 2500, 1500 and 500, then finishes on
            // the third tick.
            if (mRemaining <= 0) {
                mRemaining = 0;
                mRunning = false;
                onFinish();
            } else {
                onTick(mRemaining, percent());
                mHandler.postDelayed(this, mCountdownInterval);
            }
        }
    };

    public AdvancedCountdownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
        mRemaining = millisInFuture;
    }

    /**
     * @param percent 已经过的百分比 0~100
     */
    public abstract void onTick(long millisUntilFinished, int percent);

    public abstract void onFinish();

    private int percent() {
        // Elapsed share in whole percent: with 1500 ms left of 2500 ms, this gives 1000 * 100 /
        // 2500 = 40.
        return mMillisInFuture <= 0 ? 100 : (int) ((mMillisInFuture - mRemaining) * 100 / mMillisInFuture);
    }

    public final void start() {
        mHandler.removeCallbacks(mTick);
        mRemaining = mMillisInFuture;
        if (mRemaining <= 0) {
            onFinish();
            return;
        }
        mRunning = true;
        onTick(mRemaining, percent());
        mHandler.postDelayed(mTick, mCountdownInterval);
    }

    public final void pause() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    public final void resume() {
        // A finished timer cannot be resumed; call start instead.
        if (mRunning || mRemaining <= 0) {
            return;
        }
        mRunning = true;
        mHandler.postDelayed(mTick, mCountdownInterval);
    }

    public final void cancel() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }
}

/*
 * Runs one lazily created background thread with a looper, and routes queued jobs by action id.
 * getInst starts the thread before createHandler runs, because getLooper waits until the started
 * thread has prepared its looper. enqueueTrans posts the action and payload as a Message.
 * BgHandler then passes ACTION_ADD_STAT payloads to StatTransaction.processTrasaction on that
 * thread.
 */
package com.belvitec.fiberhome.common.FhBgThread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.belvitec.fiberhome.moudle.statistic.StatTransaction;
import com.belvitec.fiberhome.util.LogUtil;

public class BgProcessor extends HandlerThread {

    private static BgProcessor processor;
    private BgHandler mHandler;

    public BgProcessor(String name) {
        super(name);
    }

    /**
     * Uses double-checked creation under the class lock. Start and handler creation both happen
     * inside the lock, so callers always get a processor with mHandler set.
     */
    public static BgProcessor getInst(){
        if(processor == null){
            synchronized (BgProcessor.class){
                if(processor == null){
                    processor = new BgProcessor("BgThread");
                    processor.start();
                    processor.createHandler();
                }
            }
        }

        return processor;
    }

    private void createHandler(){
        mHandler = new BgHandler(getLooper());
    }

    public void enqueueTrans(int action,Object trans){
        if(mHandler == null){
            LogUtil.error("BgThread error");
        }else{
            Message msg = mHandler.obtainMessage();
            msg.what = action;
            msg.obj = trans;
            mHandler.sendMessage(msg);
        }

    }

    @Override
    public void run() {
        super.run();
    }

    class BgHandler extends Handler{

        public BgHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other action id are ignored.
            switch (msg.what){
                case BgActions.ACTION_ADD_STAT:
                    StatTransaction.processTrasaction(msg.obj);
                    break;
            }
        }
    }
}

/*
 * Keeps a per-message countdown, in seconds, of how long a sign-in message may still be adjusted,
 * driven by a one-second tick on the main handler. addSign starts or restarts a 30-second count.
 * Each tick decrements every entry, drops entries that reach zero and posts a SignAjustClock event
 * so that screens can redraw. getLeftTime reads a message's remaining seconds, and clear stops the
 * tick and empties the map.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.model.Event;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SignAjustManager {

    private static final int TIME_INTERVAL = 30; // 30秒内可多次微调.

    private static SignAjustManager instance;
    private SignAjustManager(){}
    public static SignAjustManager newInst(){
        if (instance == null){
            synchronized (SignAjustManager.class) {
                if (instance == null){
                    instance = new SignAjustManager();
                }
            }
        }
        return instance;
    }

    /**
     * Maps a message id to its remaining seconds; an id that is absent counts as zero seconds
     * left.
     */
    private HashMap<Long, Integer> signList = new HashMap<>(); // <消息ID， RemainTime>

    public void addSign(long id){
        // Adding an id that is already counting resets it to the full 30 seconds.
        signList.put(id, TIME_INTERVAL);

        // 加入循环周期内.
        MyApplication.getMainHandler().removeCallbacks(clockRunnable);
        MyApplication.getMainHandler().postDelayed(clockRunnable, 1000);
    }

    private Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            // With nothing left to count, the tick returns without rescheduling itself, which
            // stops the clock until the next addSign.
            if (signList.size() == 0) return;
            Iterator<Map.Entry<Long, Integer>> iter = signList.entrySet().iterator();
            while (iter.hasNext()){
                Map.Entry<Long, Integer> entry = iter.next();
                Integer time = entry.getValue();

                // 时间到了, 移除观察
                time -= 1;
                // An entry added with 30 reads 29 after the first tick and 1 after the 29th, and
                // the 30th tick removes it, so getLeftTime shows 30 down to 1 and then 0.
                if (time == 0){
                    iter.remove();
                    continue;
                }
                entry.setValue(time);

            }

            // The tick reschedules itself even after removing the last entry; the following tick
            // finds the map empty and stops.
            MyApplication.getMainHandler().removeCallbacks(clockRunnable);
            MyApplication.getMainHandler().postDelayed(clockRunnable, 1000);

            // 发送通知.
            EventBus.getDefault().post(new Event.SignAjustClock());
        }
    };

    public static void clear(){
        if (instance != null) {
            synchronized (SignAjustManager.class) {
                if (instance != null){
                    instance.clearInternal();
                }
            }
        }
    }

    private void clearInternal(){
        signList.clear();
        MyApplication.getMainHandler().removeCallbacks(clockRunnable);
    }

    public int getLeftTime(long chatid) {
        Iterator<Map.Entry<Long, Integer>> iter = signList.entrySet().iterator();
        while (iter.hasNext()){
            Map.Entry<Long, Integer> entry = iter.next();
            Long id = entry.getKey();
            // Compares by unboxing the stored Long against the primitive id, so equal values
            // match.
            if (id == chatid) {
                return entry.getValue();
            }
        }
        return 0;
    }
}

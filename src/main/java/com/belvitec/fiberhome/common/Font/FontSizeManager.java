/*
 * Tracks a global font level from 1 to 5, changes it one step each time a pinch crosses a distance
 * threshold, and saves it under "pref_last_font". It can also show a short popup that names the
 * level. On each level change, changeEvent notifies the registered SizeChangeCb listeners and
 * saves the level; at a limit it calls sizeNotChanged instead. The level is static and shared by
 * all callers. unRegisterCb also dismisses any visible hint.
 */
package com.belvitec.fiberhome.common.Font;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Des:font size manager, to handle font size change
 */

public class FontSizeManager {
    /**
     * fontsize pinch max differ, should be positive
     */
    private float scaleInc;
    /**
     * font size text
     */
    public static String[] FontNames = {"小号","中号","大号","巨大号","极大号"};
    /**
     * Holds the current hint popup. Each showPopHint call replaces it, and dismissRunnable sets it
     * to null after closing it.
     */
    private PopupWindow fontChangeHint;
    /**
     * font level: small,middle,large,hugelage and so on
     */
    public final static int SIZE_S = 1,SIZE_M = 2,SIZE_L = 3,SIZE_SL = 4,SIZE_HL = 5;
    /** current level */
    private static int currentFont = SIZE_S;
    /** last dist between two fingers */
    private float baseDis;
    /** is doing scaling ,used to filter click event*/
    private boolean isScaling = false;
    private static FontSizeManager instance;
    private Runnable dismissRunnable;
    private List<SizeChangeCb> callback = new ArrayList<>();

    private FontSizeManager() {
        // Sets the pinch threshold: the finger distance must grow or shrink by BaseUtils.dip(120)
        // from baseDis to move one level. A baseDis of 0 means no pinch has started.
        scaleInc = BaseUtils.dip(120);
        baseDis = 0;
    }

    public static FontSizeManager getIns(){
        if(instance == null){
            synchronized (FontSizeManager.class){
                if(instance == null){
                    instance = new FontSizeManager();
                }
            }
        }
        return instance;
    }

    public boolean isScaling(){
        return isScaling;
    }

    /**
     * read the saved font level from the prefs
     * @param c
     */
    public static void intFontSize(Context c){
        // Falls back to SIZE_S when nothing was saved. Because currentFont is static, this works
        // before getIns is called.
        currentFont = PreferenceUtils.getPrefInt(c,"pref_last_font",SIZE_S);
    }

    /**
     * Callers must pass a level from SIZE_S to SIZE_HL, because showPopHint indexes FontNames with
     * the level minus one.
     */
    public void setCurrentFont(int size){
        currentFont = size;
        PreferenceUtils.setPrefInt(MyApplication.getContext(),"pref_last_font",currentFont);
    }

    public void registerCb(SizeChangeCb cb){
        callback.add(cb);
    }

    public void unRegisterCb(SizeChangeCb cb){
        callback.remove(cb);
        clearPopHint();
    }

    public int getFontSize(){
        return currentFont;
    }

    public void changeEvent(MotionEvent event){
        int action = event.getAction();
        if(action == MotionEvent.ACTION_DOWN){

        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
            if(event.getPointerCount() == 2){
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                float peer = (float) Math.sqrt(x * x + y * y);

                // The first two-finger move only records the starting distance and marks scaling;
                // the level does not change yet.
                if(baseDis == 0){
                    isScaling = true;
                    baseDis = peer;
                }else if(peer - baseDis >= scaleInc) {//extend
                    if(currentFont < FontSizeManager.SIZE_HL){
                        currentFont++;
                        baseDis = peer;

                        for(SizeChangeCb cb:callback){
                            cb.sizeChanged(currentFont);
                        }

                        //save
                        PreferenceUtils.setPrefInt(MyApplication.getContext(),"pref_last_font",currentFont);
                    }else{
                        // At SIZE_HL the base is still reset, so listeners get sizeNotChanged once
                        // per extra threshold, not on every move event.
                        baseDis = peer;

                        for(SizeChangeCb cb:callback){
                            cb.sizeNotChanged();
                        }
                    }
                } else if(peer - baseDis <= -scaleInc){
                    if(currentFont > FontSizeManager.SIZE_S){
                        currentFont--;
                        baseDis = peer;

                        for(SizeChangeCb cb:callback){
                            cb.sizeChanged(currentFont);
                        }

                        //save
                        PreferenceUtils.setPrefInt(MyApplication.getContext(),"pref_last_font",currentFont);
                    }else{
                        baseDis = peer;

                        for(SizeChangeCb cb:callback){
                            cb.sizeNotChanged();
                        }
                    }
                }
            }
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            // Resetting baseDis lets the next pinch start fresh. isScaling stays true for 100 ms
            // more, so a click delivered as the fingers lift can still be filtered through
            // isScaling().
            baseDis = 0;
            BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
                @Override
                public void run() {
                    isScaling = false;
                }
            },100);
        }
    }

    private void clearPopHint(){
        // Cancels the pending auto-dismiss before closing the popup, so the delayed runnable does
        // not fire later.
        BGTaskExecutors.executors().removeTask(dismissRunnable);

        if(fontChangeHint != null && fontChangeHint.isShowing()){
            fontChangeHint.dismiss();
        }
    }

    private View contentView;
    @SuppressWarnings("deprecation")
    public void showPopHint(@NonNull Context activity, @NonNull View parent){
        // The hint layout is inflated once, with the first context given, and every later popup
        // reuses it.
        if(contentView == null){
            LayoutInflater inflater = LayoutInflater.from(activity);
            contentView = inflater.inflate(R.layout.font_change_hint, null);
        }

        if(dismissRunnable == null){
            dismissRunnable = new Runnable() {
                @Override
                public void run() {
                    if(fontChangeHint != null && fontChangeHint.isShowing()){
                        fontChangeHint.dismiss();
                        fontChangeHint = null;
                    }
                }
            };
        }

        TextView fontText = (TextView) contentView.findViewById(R.id.font_size);

        fontText.setText(FontNames[currentFont - 1] + "字体");

        // If a hint is already on screen, it is closed and its pending dismiss is cancelled, so
        // the new popup gets the full 2 s display time.
        if(fontChangeHint != null && fontChangeHint.isShowing()){
            BGTaskExecutors.executors().removeTask(dismissRunnable);

            try {
                fontChangeHint.dismiss();
            }catch(Exception e){
            }
        }

        int len = activity.getResources().getDimensionPixelSize(R.dimen.pop_hint_length);
        fontChangeHint = new PopupWindow(contentView,
                len, len, false);
        fontChangeHint.setAnimationStyle(R.style.popwin_anim_style);

        // 在屏幕中央显示

        if(!(activity instanceof Activity) || !((Activity) activity).isFinishing()){//not in activity ,or in not finishing activity
            fontChangeHint.showAtLocation(parent, Gravity.CENTER,0, 0);
            BGTaskExecutors.executors().postTaskOnMainDelay(dismissRunnable,2000);
        }
    }

    /**
     * Callbacks run synchronously inside changeEvent, on the caller's thread. sizeChanged receives
     * the new level, from 1 to 5.
     */
    public interface SizeChangeCb{
        void sizeChanged(int level);
        void sizeNotChanged();
    }
}

/*
 * Tracks whether any activity of the application is resumed, and init registers it once per
 * Application. onActivityResumed marks the app as foreground at once and notifies listeners only
 * on the change from background. onActivityPaused posts a check to the main thread after
 * CHECK_DELAY, and if no activity has resumed by then, listeners are told the app went to the
 * background. When one activity hands over to another, the pause and the next resume fall within
 * the delay, so no background event fires.
 */
package com.belvitec.opensource.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听应用切换到前台/后台:有Activity resume即在前台;最后一个Activity pause后一段时间内没有新的resume则进入后台
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
    /**
     * Delay in milliseconds that covers the gap between one activity pausing and the next one
     * resuming.
     */
    private static final long CHECK_DELAY = 500;
    private static Foreground instance;

    private Application application;
    /**
     * Copy-on-write, so a listener added during a notification does not break the loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean foreground;
    /**
     * Starts as true because no activity has resumed yet.
     */
    private boolean paused = true;
    private Runnable check;

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    public static Foreground init(Context context) {
        Application app = (Application) context.getApplicationContext();
        // A different Application object gets a new, registered instance; otherwise the existing
        // instance is returned and is not registered again.
        if (instance == null || instance.application != app) {
            instance = new Foreground();
            instance.application = app;
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;
        // Removing the pending check means a quick pause followed by a resume never reports the
        // background.
        if (check != null) {
            handler.removeCallbacks(check);
        }
        if (wasBackground) {
            for (Listener l : listeners) {
                l.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        if (check != null) {
            handler.removeCallbacks(check);
        }
        // Each pause replaces the pending check, so only the latest pause can trigger the
        // background event.
        handler.postDelayed(check = new Runnable() {
            @Override
            public void run() {
                // Both flags are checked again when the delay ends, because a resume in the
                // meantime sets paused back to false.
                if (foreground && paused) {
                    foreground = false;
                    for (Listener l : listeners) {
                        l.onBecameBackground();
                    }
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

/*
 * Lazily created singleton holding one cached thread pool for background work and one Handler on
 * the main looper. post chains the two: the task's run executes on a pool thread, and its result
 * is then queued to the main thread for postForeground.
 */
package com.belvitec.fiberhome.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池与主线程任务
 */
public class BGTaskExecutors {
    private static BGTaskExecutors instance;
    private final ExecutorService bgExecutor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized BGTaskExecutors executors() {
        if (instance == null) {
            instance = new BGTaskExecutors();
        }
        return instance;
    }

    /**
     * 后台执行run(),完成后在主线程回调postForeground()
     */
    public <T> void post(final AsyncRunnable<T> task) {
        bgExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // If run throws, the exception ends this pool task and postForeground is never
                // called.
                final T result = task.run();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.postForeground(result);
                    }
                });
            }
        });
    }

    public void postBg(Runnable task) {
        bgExecutor.execute(task);
    }

    public void postTaskOnMain(Runnable task) {
        mainHandler.post(task);
    }

    public void postTaskOnMainDelay(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    /**
     * Only removes pending main-thread posts; background tasks already handed to the pool are not
     * affected.
     */
    public void removeTask(Runnable task) {
        if (task != null) {
            mainHandler.removeCallbacks(task);
        }
    }
}

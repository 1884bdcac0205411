/*
 * Background work plus an optional main-thread step that receives its result.
 */
package com.belvitec.fiberhome.base;

/**
 * 后台任务:run()在后台线程执行,其结果交给主线程的postForeground()
 */
public abstract class AsyncRunnable<T> {

    public abstract T run();

    public void postForeground(T result) {
    }
}

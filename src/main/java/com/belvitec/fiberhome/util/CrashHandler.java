/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps whatever
 * handler was there before. On a crash it first writes a log file under the app's files/crash
 * directory with device model, OS release and thread name plus the stack trace. It then passes the
 * same thread and throwable to the previous handler, so the usual crash handling still follows.
 */
package com.belvitec.fiberhome.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常写入 files/crash/ 下的日志文件，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        mContext = context.getApplicationContext();
        mDefaultHandler = defaultHandler;
    }

    public static void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skips when already installed; wrapping a CrashHandler inside another would write each
        // crash log twice.
        if (current instanceof CrashHandler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, current));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashLog(thread, ex);
        // The previous handler is null when none was set, and then handling ends after the log is
        // written.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashLog(Thread thread, Throwable ex) {
        PrintWriter pw = null;
        try {
            File dir = new File(mContext.getFilesDir(), "crash");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Names have one-second resolution (crash_yyyyMMdd_HHmmss.log); a second crash in the
            // same second reuses the name, and FileWriter without append truncates that file.
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            pw = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".log")));
            pw.println("model: " + Build.MODEL + ", android: " + Build.VERSION.RELEASE + ", thread: " + thread.getName());
            ex.printStackTrace(pw);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (pw != null) pw.close();
        }
    }
}

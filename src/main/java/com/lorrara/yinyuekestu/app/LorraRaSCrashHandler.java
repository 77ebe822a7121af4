/*
 * Singleton uncaught-exception handler. init records the handler installed before it and installs
 * this one; on a crash, uncaughtException logs the thread name, package name and stack trace, then
 * passes the exception to the recorded handler. Nothing is logged unless init has run first.
 */
package com.lorrara.yinyuekestu.app;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常的处理：记录崩溃日志后交给系统默认的处理器（结束进程）.
 */
public class LorraRaSCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "LorraRaSCrashHandler";

    private static final LorraRaSCrashHandler INSTANCE = new LorraRaSCrashHandler();

    //系统默认的处理器
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private LorraRaSCrashHandler() {
    }

    public static LorraRaSCrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 保存当前默认的处理器，并把自己设为默认处理器
     */
    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 再次 init 时（如应用对象重建）不把自己当成默认处理器，否则崩溃时会无限递归
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // mContext is null when init was never called; the package name is then left empty.
        Log.e(TAG, "应用崩溃: " + (mContext == null ? "" : mContext.getPackageName())
                + " 线程: " + thread.getName(), ex);
        // With no earlier handler recorded, the exception stops here after being logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}

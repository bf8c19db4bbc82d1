/*
 * Reports an uncaught exception's stack trace as a "crash" analytics event, then passes the
 * exception on to the default handler that existed before this one was installed.
 */
package com.selsavex.android.track;

import android.content.Context;
import android.os.Looper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

class JiaExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Read when the class is first initialized; JiaTrack.create constructs this handler before
     * calling setDefaultUncaughtExceptionHandler, so this holds the previous handler, not this
     * one.
     */
    private static Thread.UncaughtExceptionHandler mDefaultHandler = Thread
            .getDefaultUncaughtExceptionHandler();

    private final Context appContext;
    private final JiaTrack jiaTrack;

    JiaExceptionHandler(Context context, JiaTrack jiaTrack) {
        this.jiaTrack = jiaTrack;
        this.appContext = context.getApplicationContext();
    }

    /**
     * 自定义错误处理,收集错误信息
     *
     * @param ex
     * @return 始终返回false
     */
    private boolean handleException(Throwable ex) {
        final String errorinfo = getErrorInfo(ex);
        // The event is sent from a new thread with its own Looper, and the crashing thread sleeps
        // 3000 ms to give that send time before the default handler runs; Looper.loop() keeps the
        // helper thread running.
        try {
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    jiaTrack.getAnalytics().track("crash", new com.segment.analytics.Properties().putValue("message", errorinfo));
                    Looper.loop();
                }
            }.start();
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            Log.e("application", "error : ", e);
        }
        return false;
    }

    private static String getErrorInfo(Throwable ex) {
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        pw.close();
        return writer.toString();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        handleException(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

}

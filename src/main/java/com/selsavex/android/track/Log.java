/*
 * Wraps android.util.Log debug and error output; the forms without a tag log under this package's
 * name.
 */
package com.selsavex.android.track;

/**
 * 日志类
 */
final class Log {
    private static final String TAG = "com.selsavex.android.track";

    /**
     * No instances can be made; only the static methods are used.
     */
    private Log() {
    }

    static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}

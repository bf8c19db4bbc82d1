/*
 * Wraps android.util.Log with fixed-tag and explicit-tag variants, passing each message through
 * String.valueOf so that a null string logs as "null".
 */
package com.evvalio.jiagallery.utils;

/**
 * android.util.Log with the app's tag.
 */
public class Log {
    private static final String TAG = "JiaGallery";

    public static void d(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(Object msg) {
        // A Throwable is logged with its message as the text plus its stack trace; any other
        // object is logged by its string form.
        if (msg instanceof Throwable) {
            android.util.Log.e(TAG, String.valueOf(((Throwable) msg).getMessage()), (Throwable) msg);
        } else {
            android.util.Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}

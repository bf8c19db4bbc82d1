/*
 * Writes debug lines under one fixed tag for the share code.
 */
package com.selsavex.share.obj;

import android.util.Log;

public class ShareLog {
    private static final String TAG = "JiaShare";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}

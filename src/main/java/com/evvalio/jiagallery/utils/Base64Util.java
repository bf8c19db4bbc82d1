package com.evvalio.jiagallery.utils;

import android.util.Base64;

public class Base64Util {

    /**
     * Standard Base64 without line wraps.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}

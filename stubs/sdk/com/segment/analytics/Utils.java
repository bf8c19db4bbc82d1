// Stand-in for the maker's fork of Segment's analytics-android (com.segment.analytics), not the real library.
package com.segment.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class Utils {

    static final String PREFS = "analytics-android";
    static final String KEY_DEVICE_ID = "device_id";

    private Utils() {
    }

    /** A random id made on first use and kept in the app's preferences. */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }
}

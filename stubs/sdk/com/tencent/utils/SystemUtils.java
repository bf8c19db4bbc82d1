// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth / com.tencent.utils), not the real SDK.
package com.tencent.utils;

import android.content.Context;

public final class SystemUtils {

    private SystemUtils() {
    }

    /** The app's label. */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}

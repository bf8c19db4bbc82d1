// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk), not the real SDK.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {

    private Utility() {
    }

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}

// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk), not the real SDK.
package com.sina.weibo.sdk.api.share;

/** The answer the Weibo client returns: 0 ok, 1 cancel, 2 fail. */
public class BaseResponse {

    public int errCode;

    public String errMsg;
}

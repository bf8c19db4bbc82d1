// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.openapi), not the real SDK.
package com.tencent.mm.sdk.openapi;

/**
 * The answer WeChat returns to the app. The stand-in reads it from the
 * return intent's extras (see {@link WXAPIFactory} for the key).
 */
public class BaseResp {

    /**
     * Holds four codes. The WeChat SDK also defines ERR_SENT_FAILED (-3) and ERR_UNSUPPORT (-5).
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
}

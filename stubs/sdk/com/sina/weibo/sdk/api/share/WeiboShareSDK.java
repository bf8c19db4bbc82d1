// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk), not the real SDK.
// It stands in for the Weibo client on the device: it keeps what it is asked to
// share, and reads the client's answer from the intent the client returns.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WeiboShareSDK {

    /** Every share request handed to sendRequest, in order: what the Weibo client would have received. */
    public static final List<SendMultiMessageToWeiboRequest> SENT_REQUESTS =
            Collections.synchronizedList(new ArrayList<SendMultiMessageToWeiboRequest>());

    /** Extras of the intent the Weibo client returns (delivered to the activity's onNewIntent). */
    public static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    public static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";

    private static final String TAG = "WeiboShareSDK";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareAPI(appKey);
    }

    private static class WeiboShareAPI implements IWeiboShareAPI {
        private final String appKey;

        WeiboShareAPI(String appKey) {
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                String token, WeiboAuthListener authListener) {
            // Only logs and records the request, then reports success. The Weibo SDK passes it on
            // to the Weibo client or to its web share page.
            Log.i(TAG, "sendRequest appKey=" + appKey + " transaction=" + request.transaction);
            SENT_REQUESTS.add(request);
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (!intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
            response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
            handler.onResponse(response);
            return true;
        }
    }
}

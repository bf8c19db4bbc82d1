// Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk), not the real SDK.
// It stands in for the Weibo client's sign-in (SSO): authorize keeps the request
// and starts the client for a result; authorizeCallBack reads the client's answer
// from the result intent (the extras the real client returns).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SsoHandler {

    /** Every sign-in request handed to authorize, in order. */
    public static final List<AuthInfo> AUTH_REQUESTS = Collections.synchronizedList(new ArrayList<AuthInfo>());

    /** The request code the Weibo client is started with. */
    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    /** The Weibo client's sign-in activity. */
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String WEIBO_SSO_ACTIVITY = "com.sina.weibo.SSOActivity";

    /**
     * Extras of the result intent: on RESULT_OK either the token (access_token,
     * expires_in, uid: see Oauth2AccessToken) or "error" (access_denied means the
     * user refused) with "error_description".
     */
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_ERROR_DESCRIPTION = "error_description";

    private static final String TAG = "SsoHandler";

    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener authListener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        this.authListener = listener;
        AUTH_REQUESTS.add(authInfo);
        Log.i(TAG, "authorize appKey=" + authInfo.getAppKey() + " scope=" + authInfo.getScope());
        Intent intent = new Intent();
        intent.setClassName(WEIBO_PACKAGE, WEIBO_SSO_ACTIVITY);
        intent.putExtra("appKey", authInfo.getAppKey());
        intent.putExtra("redirectUri", authInfo.getRedirectUrl());
        intent.putExtra("scope", authInfo.getScope());
        activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || authListener == null) {
            return;
        }
        WeiboAuthListener listener = authListener;
        authListener = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            String error = data.getStringExtra(EXTRA_ERROR);
            if (error == null) {
                Bundle values = data.getExtras();
                listener.onComplete(values != null ? values : new Bundle());
            } else if ("access_denied".equals(error)) {
                listener.onCancel();
            } else {
                String description = data.getStringExtra(EXTRA_ERROR_DESCRIPTION);
                listener.onWeiboException(new WeiboException(description != null ? error + ":" + description : error));
            }
        } else {
            listener.onCancel();
        }
    }
}

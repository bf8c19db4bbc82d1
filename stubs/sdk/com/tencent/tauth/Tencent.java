// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth / com.tencent.utils), not the real SDK.
// It stands in for the QQ client: shareToQzone keeps the request and starts the
// client for a result; onActivityResult answers the listener from the result
// intent the client returns (a test builds it, as the client would).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {

    /** The params Bundle of every shareToQzone call, in order: what the QQ client would have received. */
    public static final List<Bundle> QZONE_SHARE_REQUESTS = Collections.synchronizedList(new ArrayList<Bundle>());

    /** The request code the QQ client is started with. */
    public static final int REQUEST_QZONE_SHARE = 10104;

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String QQ_AGENT_ACTIVITY = "com.tencent.open.agent.AgentActivity";

    /**
     * Extras of the result intent (with RESULT_OK): key_error_code 0 and key_response
     * for success, else key_error_code with key_error_msg. RESULT_CANCELED means the
     * user cancelled.
     */
    public static final String EXTRA_ERROR_CODE = "key_error_code";
    public static final String EXTRA_ERROR_MSG = "key_error_msg";
    public static final String EXTRA_RESPONSE = "key_response";

    private static final String TAG = "Tencent";

    private final String appId;
    private IUiListener shareListener;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Log.i(TAG, "shareToQzone appId=" + appId + " params=" + params);
        QZONE_SHARE_REQUESTS.add(params);
        shareListener = listener;
        Intent intent = new Intent();
        intent.setClassName(QQ_PACKAGE, QQ_AGENT_ACTIVITY);
        intent.putExtra("key_action", "action_share");
        intent.putExtra("key_params", params);
        activity.startActivityForResult(intent, REQUEST_QZONE_SHARE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IUiListener listener = shareListener;
        if (requestCode != REQUEST_QZONE_SHARE || listener == null) {
            return;
        }
        shareListener = null;
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
        } else if (data.getIntExtra(EXTRA_ERROR_CODE, 0) == 0) {
            // Passes the raw key_response string, whereas the QQ SDK parses it and hands the
            // listener a JSONObject.
            listener.onComplete(data.getStringExtra(EXTRA_RESPONSE));
        } else {
            listener.onError(new UiError(data.getStringExtra(EXTRA_ERROR_MSG)));
        }
    }
}

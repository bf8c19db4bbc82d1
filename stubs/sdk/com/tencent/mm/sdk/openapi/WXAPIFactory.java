// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.openapi), not the real SDK.
// It stands in for the WeChat app on the device: installed, with a version that
// supports the timeline. Nothing leaves the app.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WXAPIFactory {

    /** Every request handed to sendReq, in order: what WeChat would have received. */
    public static final List<BaseReq> SENT_REQUESTS = Collections.synchronizedList(new ArrayList<BaseReq>());

    /** Extra of the intent WeChat returns to the app's entry activity: the answer's errCode. */
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    /** The API level the stand-in WeChat reports: the first that supports the timeline. */
    public static final int SUPPORT_API = 0x21020001;

    private static final String TAG = "WXAPI";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(appId);
    }

    private static class WXApi implements IWXAPI {
        private String appId;

        WXApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return SUPPORT_API;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.i(TAG, "sendReq appId=" + appId + " " + req.getClass().getName() + " transaction=" + req.transaction);
            SENT_REQUESTS.add(req);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (!intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }
    }
}

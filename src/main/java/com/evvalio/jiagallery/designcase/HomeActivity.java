/*
 * Hosts the app's home web page and turns links clicked in it into native screens. onCreate
 * registers a broadcast receiver for the load-JS action, and onDestroy unregisters it. getUrl and
 * onNewIntent load the index page with a userId header. On every resume, and after a result of
 * RESULT_OK, loadJS calls the page's appLogin with the numeric user id. handUri maps a link's host
 * to an intent action and passes along the user id, an encoded return URL and the link's path and
 * query.
 */
package com.evvalio.jiagallery.designcase;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.selsavex.android.guide.Guide;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.html.HtmlContanst;
import com.evvalio.jiagallery.utils.DialogUtils;
import com.evvalio.jiagallery.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HomeActivity extends HtmlBaseActivity {

    private JSLoadBroadcastReceiver mBroadcastReceiver;
    /**
     * Cached user id. getUrl overwrites it only when the stored id is non-empty, so the header may
     * keep an older value or stay null.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBroadcastReceiver = new JSLoadBroadcastReceiver();
        // Registered here and unregistered in onDestroy; these two calls must stay paired.
        registerReceiver(mBroadcastReceiver, new IntentFilter("com.evvalio.jiagallery.action.LOADJS"));
        Guide.onPageStart(this, "主页");
        track.onPageCreate("HomePage");
    }

    @Override
    protected void onResume() {
        super.onResume();
        track.onPageLoaded("HomePage");
        // Runs on every resume, so the page gets the current login state again after another
        // screen closes.
        loadJS();
    }

    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause("HomePage");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the index page with the current userId header; the new intent's contents are not
        // read.
        show();
    }

    @Override
    protected String getUrl() {
        if (!TextUtils.isEmpty(app.getUserInfo().user_id)) {
            userId = app.getUserInfo().user_id;
        }
        // The page is loaded directly by show(), and null is returned.
        show();
        return null;
    }

    private void show() {
        // The header is set before loadUrl so the index request carries it.
        mHandleWebView.setHeader("userId", userId);
        loadUrl(HtmlContanst.getAbsoluteUrl("/index"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code qualifies, but in practice this fires after the login screen that
        // handUri starts with code 2.
        if (resultCode == RESULT_OK) {
            loadJS();
        }
    }

    public void loadJS() {
        // Unlike getUrl, this takes the stored id even when it is empty or null.
        userId = app.getUserInfo().user_id;
        int id = -1;
        try {
            // For example, "123" gives appLogin(123). A null, empty or non-numeric id throws
            // NumberFormatException, so id stays -1 and appLogin(-1) is called.
            id = Integer.valueOf(userId);
        } catch (NumberFormatException e) {
        }
        Log.i("TAG", "调用JS>>>" + "javascript:appLogin(" + id + ")");
        loadUrl("javascript:appLogin(" + id + ")");
    }

    @Override
    public void onBackPressed() {
//		创建退出对话框

        DialogUtils.twoButtonShow(this, 0, R.string.confirm_close_app, new
                DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the activity and then ends the whole process.
                        finish();
                        android.os.Process.killProcess(android.os.Process
                                .myPid());
                        System.exit(0);
                    }
                }, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected boolean handUri(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getPath();
        String encodedQuery = uri.getEncodedQuery();
        String action = null;
        String resultUrl = null;
        // A negative request code makes startActivityForResult act like startActivity, so
        // onActivityResult is not called for these screens.
        int requestCode = -1;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        Log.d("path>>>>>" + path);
        Log.d("encodedQuery>>>>>" + encodedQuery);
        // Hosts are matched exactly, except login, which matches any host containing "login", such
        // as "user_login".
        if ("user_center".equals(host)) {
            action = "com.evvalio.jiagallery.action.MINE";
        } else if ("design_case_detail".equals(host)) {
            action = "com.evvalio.jiagallery.action.DESIGNCASEDETAIL";
            resultUrl = "tukuapp://activity_finish";
        } else if ("designer_detail".equals(host)) {
            action = "com.evvalio.jiagallery.action.DESIGNERDETAIL";
            resultUrl = "tukuapp://activity_finish";
        } else if (host != null && host.contains("login")) {
            // A non-empty nickname means a user is already signed in, so the switch-login screen
            // is opened instead.
            if (app.getUserInfo().nickname != null &&
                    app.getUserInfo().nickname.length() > 0) {
                action = "com.evvalio.jiagallery.action.SWITCHLOGIN";
            } else {
                action = "com.evvalio.jiagallery.action.LOGIN";
            }
            intent.setAction(action);
            // Returns early with no extras. Request code 2 lets onActivityResult call loadJS when
            // the login succeeds.
            startActivityForResult(intent, 2);
            return true;
        } else if ("message_center".equals(host)) {
            action = "com.evvalio.jiagallery.action.MESSAGECENTER";
            resultUrl = "tukuapp://activity_finish";
        } else if ("inspiration_detail".equals(host)) {
            action = "com.evvalio.jiagallery.action.INSPIRATION";
            resultUrl = "tukuapp://activity_finish";
        } else if ("create_bid".equals(host)) {
            action = "com.evvalio.jiagallery.action.BidRequirement";
            resultUrl = "tukuapp://activity_finish";
        } else if ("decoration_detail".equals(host)) {
            action = "com.evvalio.jiagallery.action.DECORATIONDETAIL";
            resultUrl = "tukuapp://activity_finish";
        } else if ("event_index".equals(host)) {
            action = "com.evvalio.jiagallery.action.EVENT_INDEX";
            resultUrl = "tukuapp://activity_finish";
        }
        // An unknown host leaves action null and falls through to return false.
        if (action != null) {
            bundle.putString("userId", app.getUserInfo().user_id);
            if (resultUrl != null) {
                try {
                    bundle.putString("returnUrl", URLEncoder.encode(resultUrl,
                        "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    bundle.putString("returnUrl", resultUrl);
                    e.printStackTrace();
                }
            }
            // Path and query are joined, so "/case/5" with "a=1" becomes "/case/5?a=1". A missing
            // query leaves just the path.
            bundle.putString("path", path + (encodedQuery == null ? "" : "?" + encodedQuery));
            bundle.putString("query", encodedQuery);
            intent.setAction(action);
            intent.putExtras(bundle);
            startActivityForResult(intent, requestCode);
            return true;
        }
        return false;
    }
}

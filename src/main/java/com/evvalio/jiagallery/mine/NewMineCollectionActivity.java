/*
 * Shows a web page whose path, user id and return URL arrive as intent extras. getUrl stores these
 * extras and starts the load itself through show. handUri intercepts page links: host
 * "activity_finish" closes the screen, and two detail hosts start screens through custom actions
 * with request code 10086. A successful return from one of those screens refreshes the user id and
 * reloads the page.
 */
package com.evvalio.jiagallery.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selsavex.android.guide.Guide;
import com.evvalio.jiagallery.designcase.HtmlBaseActivity;
import com.evvalio.jiagallery.html.HtmlContanst;
import com.evvalio.jiagallery.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NewMineCollectionActivity extends HtmlBaseActivity {
    /**
     * Kept in fields so show can load the page again after a detail screen returns.
     */
    private String path;
    private String user_id;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Guide.onPageStart(this, "我的收藏");
        track.onPageCreate("MyFavoriatePage");
    }

    @Override
    protected void onResume() {
        super.onResume();
        track.onPageLoaded("MyFavoriatePage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause("MyFavoriatePage");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("TAG", "onActivityResult DecorationDetailActivity");

        // Only a successful return from a detail screen reloads the page, now with the current
        // user id.
        if (requestCode == 10086 && resultCode == RESULT_OK) {
            Log.e("login success");
            user_id = app.getUserInfo().user_id;
            show();
        }
    }

    private void show() {
        // Headers are set before the load so the request carries them.
        mHandleWebView.setHeader("userId", user_id);
        mHandleWebView.setHeader("returnUrl", url);
        loadUrl(HtmlContanst.getAbsoluteUrl(path));
    }


    @Override
    protected String getUrl() {

        path = getIntent().getStringExtra("path");
        user_id = getIntent().getStringExtra("userId");
        url = getIntent().getStringExtra("returnUrl");
        Log.i("TAG", path + "===" + user_id + "==" + url);
        show();
        // The load has already started in show, and null is returned.
        return null;
    }

    @Override
    protected boolean handUri(String url) {
        boolean result = false;
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getPath();
        String query = uri.getEncodedQuery();
        String action = null;
        String returnUrl = null;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // This host only closes the screen; action stays null, so nothing else is started.
        if ("activity_finish".equals(host)) {
            result = true;
            finish();
        } else if ("design_case_detail".equals(host)) {
            action = "com.evvalio.jiagallery.action.DESIGNCASEDETAIL";
            returnUrl = "tukuapp://activity_finish";
        } else if ("inspiration_detail".equals(host)) {
            action = "com.evvalio.jiagallery.action.single_inspirition";
            returnUrl = "tukuapp://activity_finish";
        }


        if (action != null) {

            bundle.putString("userId", app.getUserInfo().user_id);

            if (returnUrl != null) {
                try {
                    bundle.putString("returnUrl", URLEncoder.encode(returnUrl, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    bundle.putString("returnUrl", returnUrl);
                    e.printStackTrace();
                }
            }

            // The query is joined back onto the path; for example path "/case/9" with query "a=1"
            // becomes "/case/9?a=1".
            bundle.putString("path", path + (query == null ? "" : "?" + query));
            bundle.putString("query", query);

            intent.setAction(action);
            intent.putExtras(bundle);

            // The request code matches the check in onActivityResult.
            startActivityForResult(intent, 10086);
            result = true;
        }


        return result;
    }
}

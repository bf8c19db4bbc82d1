/*
 * Hosts a web page that lists the designers the user follows, plus page-tracking calls at create,
 * resume and pause. getUrl reads the page path, user id and return URL from the launching Intent
 * into fields, then show sends the user id and return URL as headers and loads the page. A
 * RESULT_OK from a started activity refreshes the user id and reloads the page. handUri intercepts
 * link URIs from the page: some close this screen and others open a native detail screen.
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

/**
 * 我关注的设计师
 */
public class AttentionDesignerActivity extends HtmlBaseActivity {

    /**
     * Relative page path from the "path" extra; show turns it into a full address with
     * HtmlContanst.getAbsoluteUrl.
     */
    private String path;

    private String user_id;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Guide.onPageStart(this,"我关注的设计师");
        track.onPageCreate("CaredDesignerPage");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("TAG","onActivityResult DecorationDetailActivity");
        if (resultCode == RESULT_OK) {
            Log.e("login success");
            // Re-reads the id from the app's current user info instead of the Intent extra, so the
            // reloaded page gets the id that is current after the result.
            user_id = app.getUserInfo().user_id;
            show();
        }
    }

    /**
     * Headers are set before loadUrl so that this request carries them; it uses whatever the three
     * fields hold, so getUrl must have run first.
     */
    private void show() {
        mHandleWebView.setHeader("userId", user_id);
        mHandleWebView.setHeader("returnUrl",url);
        loadUrl(HtmlContanst.getAbsoluteUrl(path));
    }

    @Override
    protected void onResume() {
        super.onResume();
        track.onPageLoaded("CaredDesignerPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause("CaredDesignerPage");
    }

    @Override
    protected String getUrl() {
        // Fills the fields and loads the page directly, then returns null rather than a URL.
        path = getIntent().getStringExtra("path");
        user_id = getIntent().getStringExtra("userId");
        url =  getIntent().getStringExtra("returnUrl");
        Log.i("TAG",path + "===" + user_id + "==" + url);
        show();
        return null;
    }

    @Override
    protected boolean handUri(final String url) {
        boolean result = false;
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // This local path shadows the field; it is the path of the clicked link, not of the
        // current page.
        String path = uri.getPath();
        String query = uri.getEncodedQuery();
        Intent intentNext = new Intent();
        Bundle nextBundle = new Bundle();
        String actionNext = null;
        String returnUrl = null;
        if("activity_finish".equals(host)){
            finish();
            result = true;
        }else{
            if ("designer_detail".equals(host)) {
                actionNext = "com.evvalio.jiagallery.action.DESIGNERDETAIL";
                returnUrl = "tukuapp://activity_finish";
            } else if ("design_case_detail".equals(host)) {
                actionNext = "com.evvalio.jiagallery.action.DESIGNCASEDETAIL";
                returnUrl = "tukuapp://design_case_list_return";
            }

            if(actionNext != null){
                nextBundle.putString("userId",app.getUserInfo().user_id);
                if (returnUrl != null) {
                    try {
                        nextBundle.putString("returnUrl", URLEncoder.encode(returnUrl,"utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        nextBundle.putString("returnUrl", returnUrl);
                        e.printStackTrace();
                    }
                }
                nextBundle.putString("path",path + (query == null ? "" : "?" + query));
                nextBundle.putString("query",query);
                intentNext.setAction(actionNext);
                intentNext.putExtras(nextBundle);
                startActivity(intentNext);
                result = true;
            }
        }
        // Stays false for any host not listed above, so such links are not consumed here.
        return result;
    }
}

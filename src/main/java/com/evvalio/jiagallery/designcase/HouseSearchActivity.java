/*
 * Hosts a web page of a house search inside the shared web-view screen and turns custom links from
 * that page into actions. The base class calls getUrl during its own onCreate, and getUrl reads
 * the intent extras and loads the page itself through show. A city-picker link starts another
 * screen for a result, and onActivityResult reloads the page with the chosen city. Other
 * recognised link hosts open upload or detail screens, passing on the user id, the link's path and
 * its query.
 */
package com.evvalio.jiagallery.designcase;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evvalio.jiagallery.html.HtmlContanst;
import com.evvalio.jiagallery.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HouseSearchActivity extends HtmlBaseActivity {

    private String path;
    private String url;
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        track.onPageCreate("HouseSearchPage");
    }

    @Override
    protected void onResume() {
        super.onResume();
        track.onPageLoaded("HouseSearchPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause("HouseSearchPage");
    }

    @Override
    protected String getUrl() {
        // Runs inside the base onCreate, before this class's onCreate reaches its tracking call,
        // so these fields are filled before any link or result can use them.
        path = getIntent().getStringExtra("path");
        user_id = getIntent().getStringExtra("userId");
        url = getIntent().getStringExtra("returnUrl");
        Log.i("TAG", path + "===" + user_id + "==" + url);
        show();
        // The page has already been loaded by show(), so the value returned here is not what loads
        // it.
        return null;
    }

    private void show() {
        mHandleWebView.setHeader("userId", user_id);
        mHandleWebView.setHeader("returnUrl", url);
        loadUrl(HtmlContanst.getAbsoluteUrl(path));
    }

    private void show(String cityName) {
        mHandleWebView.setHeader("userId", user_id);
        mHandleWebView.setHeader("returnUrl", url);
        // The city is appended as one more query parameter, so a path such as "list?type=1" with
        // city X loads "list?type=1&cityName=X".
        loadUrl(HtmlContanst.getAbsoluteUrl(path + "&cityName=" + cityName));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result triggers a reload; the request code is not checked, so any
        // successful result is read for a "city" extra.
        if (resultCode == RESULT_OK) {
            String city = data.getStringExtra("city");
            Log.i("TAG", city);
            show(city);
        }
    }

    @Override
    protected boolean handUri(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // This local path is the link's own path and hides the field of the same name; it is what
        // gets forwarded to the next screen.
        String path = uri.getPath();
        String resultUrl = null;
        String encodedQuery = uri.getEncodedQuery();
        String action = null;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if ("activity_finish".equals(host)) {
            finish();
            return true;
        } else if ("get_city-house_search".equals(host)) {
            action = "com.evvalio.jiagallery.action.GETCITY";
            intent.setAction(action);
            // Request code 2 marks the city pick; its answer comes back through onActivityResult.
            startActivityForResult(intent, 2);
            return true;
        } else if ("house_upload-create_bid".equals(host)) {
            action = "com.evvalio.jiagallery.action.HOUSEUPLOAD";
        } else if ("house_detail".equals(host)) {
            action = "com.evvalio.jiagallery.action.HOUSEDETAIL";
            // Only the detail screen is given a return link, one that would close a screen when
            // followed.
            resultUrl = "tukuapp://activity_finish";
        }
        // Unrecognised hosts leave action null and fall through to returning false.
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
            bundle.putString("path", path);
            bundle.putString("query", encodedQuery);
            intent.setAction(action);
            intent.putExtras(bundle);
            startActivity(intent);
            return true;
        }
        return false;
    }
}

/*
 * Web screen for a design requirement. It builds the page path from the intent extras, sets the
 * userId and returnUrl headers on the web view and loads the absolute URL itself. When a screen it
 * started returns RESULT_OK, it reloads with the stored user's id and the city that screen
 * returned, if any. Link handling goes to HandleUtil, and page lifecycle events go to JiaTrack.
 */
package com.evvalio.jiagallery.designcase;

import android.content.Intent;
import android.os.Bundle;

import com.evvalio.jiagallery.html.HandleUtil;
import com.evvalio.jiagallery.html.HtmlContanst;
import com.evvalio.jiagallery.utils.Log;
import com.evvalio.jiagallery.utils.Util;

/**
 * 设计需求（招标）界面
 */
public class BidRequirementActivity extends HtmlBaseActivity {

    private String path;
    private String user_id;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        track.onPageCreate("BidRequirementPage");
    }

    @Override
    protected void onResume() {
        super.onResume();
        track.onPageLoaded("BidRequirementPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause("BidRequirementPage");
    }

    @Override
    protected String getUrl() {
        // The fields are reread from the intent on every getUrl call, so show and onActivityResult
        // use the latest extras.
        path = getIntent().getStringExtra("path");
        user_id = getIntent().getStringExtra("userId");
        url = getIntent().getStringExtra("returnUrl");
        String msg = getIntent().getStringExtra("msg");
        String query = getIntent().getStringExtra("query");
        // msg takes precedence and replaces any existing query: path "p?a=1" with msg "m=2"
        // becomes "p?m=2". query is appended only when path has no '?': "p" with "houseDetailId=5"
        // becomes "p?houseDetailId=5".
        if (Util.stringIsNotEmpty(msg)) {
            // UploadFloorPlansActivity passes "houseDetailId=...&cityName=..." as the page's query
            int index = path.indexOf("?");
            path = (index >= 0 ? path.substring(0, index) : path) + "?" + msg;
        } else if (Util.stringIsNotEmpty(query) && path.indexOf("?") < 0) {
            // HouseDetailActivity passes the house ("houseDetailId=...") as the query of a bare path
            path = path + "?" + query;
        }
        Log.i("TAG", path + "===" + user_id + "==" + url);
        // The page is loaded here, so getUrl hands null back to the base class.
        show(null);
        return null;
    }

    /** Loads the page, with the city the city screen answered when there is one. */
    private void show(String cityName) {
        // Headers are set before each load, so a reload after onActivityResult sends the updated
        // user_id.
        mHandleWebView.setHeader("userId", user_id);
        mHandleWebView.setHeader("returnUrl", url);
        // With city "C", "p?houseDetailId=5" becomes "p?houseDetailId=5&cityName=C" and a bare "p"
        // becomes "p?cityName=C".
        loadUrl(HtmlContanst.getAbsoluteUrl(cityName == null ? path
                : path + (path.contains("?") ? "&" : "?") + "cityName=" + cityName));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Takes the id from the stored user rather than from the intent extra, so the header
            // follows whichever user is stored now.
            user_id = app.getUserInfo().user_id;
            // A null result intent reloads the page without a city.
            show(data == null ? null : data.getStringExtra("city"));
        }
    }

    @Override
    protected boolean handUri(String url) {
        return HandleUtil.handUri(this, url);
    }
}

/*
 * Shows a house detail web page whose path, user id and return URL come from the launching
 * intent's extras, the keys HomeActivity fills. The user id and return URL are sent as request
 * headers, and the path is resolved to an absolute URL. handUri closes this screen on
 * activity_finish, opens the bid or message screens with their own extras, and consumes tracker
 * links without acting on them.
 */
package com.evvalio.jiagallery.designcase;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.segment.analytics.ObjectInfo;
import com.evvalio.jiagallery.html.HtmlContanst;
import com.evvalio.jiagallery.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HouseDetailActivity extends HtmlBaseActivity {
    private String path;
    private String url;
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        track.onPageCreate("HouseDetailPage");
    }

    @Override
    protected void onResume() {
        super.onResume();
        track.onPageLoaded("HouseDetailPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause("HouseDetailPage");
    }

    @Override
    protected String getUrl() {
        // All three values are read from the launching intent each time getUrl runs.
        path = getIntent().getStringExtra("path");
        user_id = getIntent().getStringExtra("userId");
        url = getIntent().getStringExtra("returnUrl");
        Log.i("TAG", path + "===" + user_id + "==" + url);
        show();
        return null;
    }

    private void show() {
        mHandleWebView.setHeader("userId", user_id);
        // Headers are set before loadUrl so the page request carries them.
        mHandleWebView.setHeader("returnUrl", url);
        loadUrl(HtmlContanst.getAbsoluteUrl(path));
    }

    @Override
    protected boolean handUri(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getPath();
        String resultUrl = null;
        String encodedQuery = uri.getEncodedQuery();
        String action = null;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // This is the return URL that this screen hands to the screens it opens, so their pages
        // can close back to here.
        if ("activity_finish".equals(host)) {
            finish();
            return true;
        } else if ("create_bid".equals(host)) {
            action = "com.evvalio.jiagallery.action.BidRequirement";
            resultUrl = "tukuapp://activity_finish";

            // Null when the link has no houseDetailId parameter; the event is tracked either way.
            String house_type_id = uri.getQueryParameter("houseDetailId");
            track.trackUserAction("Bound", ObjectInfo
                            .create(app)
                            .putAction("绑定房型")
                            .putEntity("house_type")
                            .putObjectId(house_type_id));
        } else if ("message_center".equals(host)) {
            action = "com.evvalio.jiagallery.action.MESSAGECENTER";
            resultUrl = "tukuapp://activity_finish";
        } else if ("tracker".equals(host)) {
            // Tracker links are consumed so no other handling happens.
            return true;
        }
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
            // Unlike HomeActivity, the path is sent without the query, which travels separately
            // under "query". The is_not_change flag is always true here.
            bundle.putString("path", path);
            bundle.putBoolean("is_not_change", true);
            bundle.putString("query", encodedQuery);
            intent.setAction(action);
            intent.putExtras(bundle);
            // Started without a result, so this screen is not notified when the new one closes.
            startActivity(intent);
            return true;
        }
        // Other hosts are not handled here, so false is returned.
        return false;
    }
}

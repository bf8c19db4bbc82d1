/*
 * Hosts a web page for a decoration detail and routes the page's custom-scheme links into app
 * screens. getUrl reads the "path", "userId" and "returnUrl" extras and loads the absolute page
 * URL through show, with the user id and return URL set as headers. handUri then sorts each link
 * by host: it forwards to another screen, asks for login, records a tracking event or closes the
 * screen. After a login result and on every resume, loadJS pushes the current numeric user id into
 * the page by calling its appLogin function.
 */
package com.evvalio.jiagallery.designcase;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selsavex.android.guide.Guide;
import com.segment.analytics.ObjectInfo;
import com.evvalio.jiagallery.html.HtmlContanst;
import com.evvalio.jiagallery.utils.Log;
import com.evvalio.jiagallery.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DecorationDetailActivity extends HtmlBaseActivity{
    /**
     * Page path relative to the site root, as passed in the "path" extra; it may carry a "?query"
     * part.
     */
    private String path;
    private String user_id;
    private String url;

    /**
     * Login screens are started with request code 2 from handUri; on RESULT_OK the page is told
     * the new user id through loadJS. The page-start reports run for every result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("TAG", "onActivityResult DecorationDetailActivity");
        if(resultCode == RESULT_OK){
            loadJS();
        }
        Guide.onPageStart(this,"淘装修");
        track.onPageCreate("DecorationDetailPage");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadJS runs on each resume, so the page gets the current user id again whenever the
        // screen comes back to the foreground, including after returning from screens started by
        // handUri.
        track.onPageCreate("DecorationDetailPage");
        loadJS();
    }

    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause("DecorationDetailPage");
    }

    /**
     * Both headers are set before loadUrl is called; user_id and url come from the latest intent
     * read in getUrl.
     */
    private void show(){
        mHandleWebView.setHeader("userId", user_id);
        mHandleWebView.setHeader("returnUrl", url);
        loadUrl(HtmlContanst.getAbsoluteUrl(path));
    }
    /**
     * Loads the page itself through show() and returns null instead of a URL. It re-reads the
     * extras each time, which is what lets onNewIntent reload with new values.
     */
    @Override
    protected String getUrl() {

        path = getIntent().getStringExtra("path");
        user_id = getIntent().getStringExtra("userId");
        url = getIntent().getStringExtra("returnUrl");
        Log.i("TAG", path + "===" + user_id + "==" + url);
        show();
        return null;
    }

    @Override
    protected boolean handUri(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getPath();
        String query = uri.getEncodedQuery();
        String action = null;
        String returnUrl = null;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if ("bid_require_list".equals(host)) {
            action = "com.evvalio.jiagallery.action.user.complete_degreea";
            returnUrl = "tukuapp://activity_finish";
        } else if ("designer_detail".equals(host)) {
            action = "com.evvalio.jiagallery.action.DESIGNERDETAIL";
            returnUrl = "tukuapp://activity_finish";
        } else if ("design_case_detail".equals(host)) {
            action = "com.evvalio.jiagallery.action.DESIGNCASEDETAIL";
            returnUrl = "tukuapp://activity_finish";
        } else if ("message_center".equals(host)) {
            // Without a user id, message_center opens switch-login when a nickname is kept, or the
            // full login otherwise, and stops there; the message center itself only opens once a
            // user id exists.
            if(app.getUserInfo().user_id == null || app.getUserInfo().user_id.length() <= 0) {
                if (app.getUserInfo().nickname != null && app.getUserInfo().nickname.length() > 0) {
                    action = "com.evvalio.jiagallery.action.SWITCHLOGIN";
                } else {
                    action = "com.evvalio.jiagallery.action.LOGIN";
                }
                intent.setAction(action);
                startActivityForResult(intent, 2);
                return true;
            }

            action = "com.evvalio.jiagallery.action.MESSAGECENTER";
            returnUrl = "tukuapp://activity_finish";
        }else if(host != null && host.contains("login")){
            if(app.getUserInfo().nickname != null && app.getUserInfo().nickname.length() > 0){
                action = "com.evvalio.jiagallery.action.SWITCHLOGIN";
            }else{
                action = "com.evvalio.jiagallery.action.LOGIN";
            }
            intent.setAction(action);
            startActivityForResult(intent, 2);
            return true;
        }else if("bid_myself".equals(host)){
            action = "com.evvalio.jiagallery.action.recommendation.designer";
            returnUrl = "tukuapp://activity_finish";
        }else if("tracker".equals(host)) {
            if (path.equals("/choose_tender")) {
                // The tracker link carries JSON starting at its first "{"; the nested "Object"
                // value supplies entity, object_id and designer_id.
                String json = url.substring(url.indexOf("{"));
                json = Util.getJsonValueByKey(json, "Object");
                String entity = Util.getJsonValueByKey(json, "entity");
                String object_id = Util.getJsonValueByKey(json, "object_id");
                String designer_id = Util.getJsonValueByKey(json, "designer_id");
                track.trackUserAction("Choose_Tender", ObjectInfo.create(app).putAction("选择应标设计师")
                        .putEntity(entity).putObjectId(object_id).putValue("designer_id", designer_id));
            }
            // Tracker links are consumed even when the path is not "/choose_tender", so nothing
            // else handles them.
            return true;
        }else if("activity_finish".equals(host)){
            finish();
            return true;
        }

        if(action != null){
            bundle.putString("userId", app.getUserInfo().user_id);
            if(returnUrl != null) {
                try {
                    bundle.putString("returnUrl", URLEncoder.encode(returnUrl, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    bundle.putString("returnUrl", returnUrl);
                    e.printStackTrace();
                }
            }
            bundle.putString("path", path + (query == null ? "" : ("?" + query)));
            bundle.putString("query", query);
            intent.setAction(action);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        // False for any host not matched above, leaving the link unhandled here.
        return (action != null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before getUrl, because getUrl reads its extras from getIntent();
        // without it the old page would load again.
        setIntent(intent);
        getUrl();
    }

    /**
     * Overwrites user_id with the app's current user. A null or non-numeric id makes
     * Integer.valueOf throw NumberFormatException, so uid stays -1. For example, "123" produces
     * "javascript:appLogin(123)" and no login produces "javascript:appLogin(-1)".
     */
    public void loadJS(){
        user_id = app.getUserInfo().user_id;
        int uid = -1;
        try{
            uid = Integer.valueOf(user_id);
        }catch (NumberFormatException e){}
        Log.i("TAG", "调用JS>>>javascript:appLogin(" + uid + ")");
        loadUrl("javascript:appLogin("+uid+")");
    }
}

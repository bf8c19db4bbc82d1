/*
 * Shows a designer's profile as a web page and handles the custom-scheme links it emits. getUrl
 * reads the "path", "userId" and "returnUrl" extras and loads the page through show, sending the
 * user id and return URL as headers. handUri maps each link host to an action: it opens chat, case
 * or decoration screens, asks for login, records follow events or closes the screen. A successful
 * login result reloads the page with the app's current user id.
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

/**
 * designerInfo
 */
public class DesignerDetailActivity extends HtmlBaseActivity {
    private String path;
    private String user_id;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Guide.onPageStart(this,"设计师详情");
        track.onPageCreate("DesignerDetailPage");
    }

    @Override
    protected void onResume() {
        super.onResume();
        track.onPageLoaded("DesignerDetailPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause("DesignerDetailPage");
    }

    /**
     * Starts the load itself through show() and returns null rather than a URL.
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

    /**
     * Request code 2 comes from the login branch of handUri; on RESULT_OK the page is requested
     * again with the new userId header.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("TAG", "onActivityResult DesignerDetailActivity");
        if(resultCode == RESULT_OK){
            Log.e("login success");
            user_id = app.getUserInfo().user_id;
            show();
        }
    }

    private void show(){
        mHandleWebView.setHeader("userId", user_id);
        mHandleWebView.setHeader("returnUrl", url);
        loadUrl(HtmlContanst.getAbsoluteUrl(path));
    }

    public void share(String query){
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
        if ("chat".equals(host)) {
            action = "com.evvalio.jiagallery.action.CHAT";
            returnUrl = "tukuapp://activity_finish";
        } else if ("tracker".equals(host)) {
            // The follow payload is the JSON from the first "{" of the link. Only an is_follow of
            // "true" (any case) counts as a follow; anything else is recorded as an unfollow.
            // Tracker links are consumed whatever their path.
            if (path.equals("/follow")) {
                String json = url.substring(url.indexOf("{"));
                json = Util.getJsonValueByKey(json, "Object");
                String entity = Util.getJsonValueByKey(json, "entity");
                String object_id = Util.getJsonValueByKey(json, "object_id") + "";
                boolean isFollow = Boolean.parseBoolean(Util.getJsonValueByKey(json, "is_follow"));
                if (isFollow) {
                    track.trackUserAction("Follow", ObjectInfo.create(this)
                                    .putAction("关注设计师")
                                    .putEntity(entity)
                                    .putObjectId(object_id)
                    );
                } else {
                    track.trackUserAction("Follow", ObjectInfo.create(this)
                                    .putAction("取消关注设计师")
                                    .putEntity(entity)
                                    .putObjectId(object_id)
                    );

                }
            }
            return true;
        }else if(host != null && host.contains("login")){
            if(app.getUserInfo().nickname != null && app.getUserInfo().nickname.length() > 0){
                action = "com.evvalio.jiagallery.action.SWITCHLOGIN";
            }else{
                action = "com.evvalio.jiagallery.action.LOGIN";
            }
            intent.setAction(action);
            startActivityForResult(intent, 2);
            return true;
        }else if("design_case_detail".equals(host)){
            action = "com.evvalio.jiagallery.action.DESIGNCASEDETAIL";
            returnUrl = "tukuapp://activity_finish";
        }else if("decoration_detail".equals(host)){
            action = "com.evvalio.jiagallery.action.DECORATIONDETAIL";
            returnUrl = "tukuapp://activity_finish";
        }else if("gallery-home.example".equals(host)){
            finish();
            return true;
        }else if("activity_finish".equals(host)){
            finish();
            return true;
        }

        // Shared by chat, design_case_detail and decoration_detail. Each receives the current user
        // id, the return URL encoded as "tukuapp%3A%2F%2Factivity_finish" (raw if encoding throws)
        // and the path with its query.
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
        return (action != null);
    }
}

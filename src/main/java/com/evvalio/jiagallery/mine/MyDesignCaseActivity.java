/*
 * Shows a user's design cases in a web view. The page path, user id and return URL come from the
 * launching intent. In-page links are routed by host: activity_finish closes the screen, and
 * design_case_detail opens a detail activity with the same path and query. A successful login
 * result reloads the page with the current user id.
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

public class MyDesignCaseActivity extends HtmlBaseActivity{
	private String path;
	private String user_id;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Guide gets the Chinese page name (from 0), while track gets the English id (from 1).
        Guide.onPageStart(this,getPageId(0));
        track.onPageCreate(getPageId(1));
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        track.onPageLoaded(getPageId(1));
    }

    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause(getPageId(1));
    }
    
    /**
     * from 为 0 时返回中文页面名，否则返回英文页面 id
     */
    private String getPageId(int from){
        String pageCnName = "我的案例";
        String pageEnName = "MyDesignCasePage";
        return from == 0 ? pageCnName : pageEnName;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("TAG", "onActivityResult DecorationDetailActivity");
		// Only RESULT_OK refreshes user_id and reloads; any other result leaves the page
		// unchanged.
		if (resultCode == RESULT_OK) {
			Log.e("login success");
			user_id = app.getUserInfo().user_id;
			show();
		}
	}
	
	private void show(){
		// Headers are set before loadUrl so the request carries them; path is only filled by
		// getUrl, which must run first.
		mHandleWebView.setHeader("userId",user_id);
		mHandleWebView.setHeader("returnUrl",url);
		loadUrl(HtmlContanst.getAbsoluteUrl(path));
	}

	@Override
	protected String getUrl() {
		// Stores the extras in fields, loads the page itself via show() and returns null.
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
		String redirectUrl = null;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
        if("activity_finish".equals(host)){
        	finish();
        	return true;
        }else if ("design_case_detail".equals(host)) {
			action = "com.evvalio.jiagallery.action.DESIGNCASEDETAIL";
			redirectUrl = "tukuapp://activity_finish";
		}

		if (action != null) {
			bundle.putString("userId", app.getUserInfo().user_id);
			if (redirectUrl != null) {
				try {
					// If UTF-8 encoding throws, the unencoded return link is stored instead.
					bundle.putString("returnUrl", URLEncoder.encode(redirectUrl, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					bundle.putString("returnUrl", redirectUrl);
					e.printStackTrace();
				}
			}
			bundle.putString("path", path + (query == null ? "" : ("?" + query)));
			bundle.putString("query", query);
			intent.setAction(action);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			// Unmatched hosts return false so the URL is left to the caller.
			return false;
		}
		return true;
	}

}

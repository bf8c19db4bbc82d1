/*
 * Shows a system-message web page and routes its scheme links to native screens. getUrl stores the
 * intent's path, user id and return URL, and show loads the absolute URL of that path with the id
 * and return URL as headers. handUri maps bid_detail, design_case_detail and create_bid links to
 * intent actions and starts them without expecting a result. Each target gets the current user's
 * id, an encoded return link, and the link's path and query. An activity_finish link closes the
 * screen.
 */
package com.evvalio.jiagallery.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.evvalio.jiagallery.designcase.HtmlBaseActivity;
import com.evvalio.jiagallery.html.HtmlContanst;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SysCommentsActivity extends HtmlBaseActivity{

	private String path;
	private String user_id;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		track.onPageCreate("SystemMessagePage");
	}

	@Override
	protected void onResume() {
		super.onResume();
		track.onPageLoaded("SystemMessagePage");
	}

	@Override
	protected void onPause() {
		super.onPause();
		track.onPagePause("SystemMessagePage");
	}

	@Override
	protected boolean handUri(String url) {
		boolean handle = false;
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		// The local path and the url parameter shadow the fields of the same names, so handling a
		// link never changes what show loads.
		String path = uri.getPath();
		String query = uri.getEncodedQuery();
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		String action = null;
		String returnUrl = null;
		
		if("activity_finish".equals(host)){
			handle = true;
			finish();
		}else if("bid_detail".equals(host)){
			action = "com.evvalio.jiagallery.action.BIDDETAIL";
			returnUrl = "tukuapp://activity_finish";
		}else if("design_case_detail".equals(host)){
			action = "com.evvalio.jiagallery.action.DESIGNCASEDETAIL";
			returnUrl = "tukuapp://activity_finish";
		}else if("create_bid".equals(host)){
			action = "com.evvalio.jiagallery.action.BidRequirement";
			returnUrl = "tukuapp://activity_finish";
		}
		if(action != null){
			handle = true;
			// The current user's id is sent, which can differ from the id this page was opened
			// with.
			bundle.putString("userId", app.getUserInfo().user_id);
			if(returnUrl != null){
				try {
					bundle.putString("returnUrl", URLEncoder.encode(returnUrl, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					bundle.putString("returnUrl", returnUrl);
					e.printStackTrace();
				}
			}
			// With no query, only the path is stored. With a query, for example path "/p" and
			// query "a=1", the stored value is "/p?a=1".
			bundle.putString("path", path + (query == null ? "" : "?"+query));
			bundle.putString("query", query);
			intent.setAction(action);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		return handle;
	}
	
	@Override
	protected String getUrl() {
		path = getIntent().getStringExtra("path");
		user_id = getIntent().getStringExtra("userId");
		url = getIntent().getStringExtra("returnUrl");
		
		Log.i("TAG", "SysCommentsActivity==="+path);
		show();
		return null;
	}

	private void show(){
		mHandleWebView.setHeader("userId", user_id);
		mHandleWebView.setHeader("returnUrl", url);
		loadUrl(HtmlContanst.getAbsoluteUrl(path));
	}
}

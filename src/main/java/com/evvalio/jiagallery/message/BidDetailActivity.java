/*
 * Shows a bid detail web page and sends its scheme links to native screens. getUrl stores the
 * intent's path, user id and return URL, and show loads the absolute URL of the path with the id
 * and return URL as headers. handUri maps four link hosts to intent actions and starts the target
 * with the current user's id, an encoded return link, and the link's path and query. An
 * activity_finish link closes this screen, and create, load and pause are reported to the tracker
 * under one page name.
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

public class BidDetailActivity extends HtmlBaseActivity {
	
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
	protected boolean handUri(String url) {
		boolean handle = false;
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		String path = uri.getPath();
		String query = uri.getEncodedQuery();
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		String action = null;
		String returnUrl = null;
		
		if("activity_finish".equals(host)){
			handle = true;
			finish();
		}else if("message_center".equals(host)){
			action = "com.evvalio.jiagallery.action.MESSAGECENTER";
			returnUrl = "tukuapp://activity_finish";
		}else if("bid_require_list".equals(host)){
			action = "com.evvalio.jiagallery.action.user.complete_degreea";
			returnUrl = "tukuapp://activity_finish";
		}else if("designer_detail".equals(host)){
			action = "com.evvalio.jiagallery.action.DESIGNERDETAIL";
			returnUrl = "tukuapp://activity_finish";
		}else if("design_case_detail".equals(host)){
			action = "com.evvalio.jiagallery.action.DESIGNCASEDETAIL";
			returnUrl = "tukuapp://activity_finish";
		}
		if(action != null){
			handle = true;
			// The id is read from the app's current user info, not taken from the id this page was
			// opened with.
			bundle.putString("userId", app.getUserInfo().user_id);
			if(returnUrl != null){
				try {
					// Encoding turns the link into "tukuapp%3A%2F%2Factivity_finish" so it travels
					// as one value. If encoding throws, the raw link is stored instead.
					bundle.putString("returnUrl", URLEncoder.encode(returnUrl, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					bundle.putString("returnUrl", returnUrl);
					e.printStackTrace();
				}
			}
			bundle.putString("path", path + (query == null ? "" : "?"+query));
			bundle.putString("query", query);
			intent.setAction(action);
			intent.putExtras(bundle);
			// The target is started without a request code, so this page is not reloaded when that
			// screen closes.
			startActivity(intent);
		}
		return handle;
	}

	@Override
	protected String getUrl() {
		path = getIntent().getStringExtra("path");
		user_id = getIntent().getStringExtra("userId");
		url = getIntent().getStringExtra("returnUrl");
		
		Log.e("TAG", "BidDetailActivity==="+path);
		show();
		return null;
	}
	
	private void show(){
		mHandleWebView.setHeader("userId", user_id);
		mHandleWebView.setHeader("returnUrl", url);
		loadUrl(HtmlContanst.getAbsoluteUrl(path));
	}
}

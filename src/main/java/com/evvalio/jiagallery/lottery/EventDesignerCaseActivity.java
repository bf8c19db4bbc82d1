/*
 * Shows a web page from the path, user id and return URL passed in the launching intent, and sends
 * those values as request headers through show. getUrl loads the page itself and returns null.
 * handUri catches the "activity_finish" link, reports RESULT_OK to whoever started this activity,
 * and closes it.
 */
package com.evvalio.jiagallery.lottery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evvalio.jiagallery.designcase.HtmlBaseActivity;
import com.evvalio.jiagallery.html.HtmlContanst;
import com.evvalio.jiagallery.utils.Log;
import com.evvalio.jiagallery.utils.Util;

public class EventDesignerCaseActivity extends HtmlBaseActivity{

	private String path;
	private String user_id;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void show(){
		mHandleWebView.setHeader("userId", user_id);
		mHandleWebView.setHeader("returnUrl", url);
		loadUrl(HtmlContanst.getAbsoluteUrl(path));
	}
	
	@Override
	protected String getUrl() {
		path = getIntent().getStringExtra("path");
		// Puts "&" when the path already has a query and "?" otherwise, so "case?id=5" becomes
		// "case?id=5&deviceId=…" and "case" becomes "case?deviceId=…".
		path += (path != null && path.contains("?") ? "&" : "?")+"deviceId="+Util.getDeviceId();
		user_id = getIntent().getStringExtra("userId");
		url = getIntent().getStringExtra("returnUrl");
		
		Log.i("TAG", path+"==="+user_id+"=="+url);
		show();
		return null;
	}

	@Override
	protected boolean handUri(String url) {
		boolean handle = false;
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		
		// Only this host is handled and returns true; every other URL returns false.
		if("activity_finish".equals(host)){
			handle = true;
			back();
		}
		return handle;
	}

	private void back(){
		Intent intent = new Intent();
		// The result intent is empty: RESULT_OK alone is the signal that the page flow finished.
		setResult(RESULT_OK, intent);
		finish();
	}
}

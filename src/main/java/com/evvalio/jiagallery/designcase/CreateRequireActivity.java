/*
 * Shows a requirement-submission web page whose relative path, user id and return address arrive
 * as intent extras, and reports page create, load and pause events to the tracker. getUrl reads
 * those extras and starts loading through show, which sets the user id and return address as
 * web-view headers before loading the absolute URL. handUri intercepts app-scheme links: one
 * closes the page, the other starts an activity by action with a new extras bundle.
 */
package com.evvalio.jiagallery.designcase;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evvalio.jiagallery.html.HtmlContanst;
import com.evvalio.jiagallery.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 描述：提交需求界面
 * 
 */
public class CreateRequireActivity extends HtmlBaseActivity {

	private String path;
	private String user_id;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		track.onPageCreate("CreateRequirePage");
	}

	@Override
	protected void onResume() {
		super.onResume();

		track.onPageLoaded("CreateRequirePage");
	}

	@Override
	protected void onPause() {
		super.onPause();

		track.onPagePause("CreateRequirePage");
	}

	@Override
	protected String getUrl() {
		// These extras use the same keys that handUri writes into its outgoing bundle.
		path = getIntent().getStringExtra("path");
		user_id = getIntent().getStringExtra("userId");
		url = getIntent().getStringExtra("returnUrl");
		Log.i("TAG", path + "===" + user_id + "==" + url);
		// Loading is started here in show, and null is returned instead of a URL.
		show();
		return null;
	}

	private void show() {
		mHandleWebView.setHeader("userId", user_id);
		mHandleWebView.setHeader("returnUrl", url);

		Log.d(HtmlContanst.getAbsoluteUrl(path));
		loadUrl(HtmlContanst.getAbsoluteUrl(path));

	}

	@Override
	protected boolean handUri(String url) {
		boolean result = false;
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		// This local path shadows the field, which still holds the incoming extra.
		String path = uri.getPath();
		String encodeQuery = uri.getEncodedQuery();
		String action = null;
		String returnUrl = null;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		if ("activity_finish".equals(host)) {
			finish();
			result = true;
		} else if ("create_require_option".equals(host)) {
			action = "com.evvalio.jiagallery.action.submit.requirement";
			returnUrl = "tukuapp://activity_finish";
		}

		if (action != null) {
			bundle.putString("userId", app.getUserInfo().user_id);
			if (returnUrl != null) {
				try {
					bundle.putString("returnUrl",
							URLEncoder.encode(returnUrl, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					bundle.putString("returnUrl", returnUrl);
					e.printStackTrace();
				}
			}
			bundle.putString("path",
					path + (encodeQuery == null ? "" : "?" + encodeQuery));
			bundle.putString("query", encodeQuery);
			intent.setAction(action);
			intent.putExtras(bundle);
			startActivity(intent);
			result = true;
		}

		// Links with any other host return false.
		return result;
	}
}

/*
 * Displays a page in the base activity's web view and turns the page's scheme links into native
 * screens. getUrl copies the page path, user id and return URL from the launching intent into
 * fields, then show loads the page and sends the id and return URL as headers. handUri closes the
 * screen on an activity_finish link, or starts the designer-case detail screen for result with
 * request code 0. When that screen returns RESULT_OK, the page is reloaded with the same fields.
 */
package com.evvalio.jiagallery.lottery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evvalio.jiagallery.designcase.HtmlBaseActivity;
import com.evvalio.jiagallery.html.HtmlContanst;
import com.evvalio.jiagallery.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EventDesignerActivity extends HtmlBaseActivity{

	/**
	 * Intent extras kept so that show can reload the same page with the same headers after a child
	 * screen returns.
	 */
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
		String path = uri.getPath();
		String query = uri.getEncodedQuery();
		
		Intent intent = new Intent();
		// onActivityResult reloads only for request code 0.
		int request = 0;
		Bundle bundle = new Bundle();
		String action = null;
		String returnUrl = null;
		
		if("activity_finish".equals(host)){
			handle = true;
			back();
		}else if("event_design_case-event_designer".equals(host)){
			action = "com.evvalio.jiagallery.action.EVENT_INDEX_DESIGNER_CASE_DETAIL";
			returnUrl = "tukuapp://activity_finish";
		}
		if(action != null){
			handle = true;
			bundle.putString("userId", app.getUserInfo().user_id);
			if(returnUrl != null){
				try {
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
			startActivityForResult(intent, request);
		}
		return handle;
	}

	private void back(){
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 0:
				show();
				break;

			default:
				break;
			}
		}
	}
}

/*
 * Loads the message-center web page from the path and return URL in the launching intent, sending
 * only the return URL as a header. Chat and comment links start the matching screen for result
 * with request code 12, passing the current user's id, an encoded return link, and the link's path
 * and query. onActivityResult calls show for every request and result code, so the page reloads
 * whenever a started screen closes. An activity_finish link closes this screen.
 */
package com.evvalio.jiagallery.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.selsavex.android.guide.Guide;
import com.evvalio.jiagallery.designcase.HtmlBaseActivity;
import com.evvalio.jiagallery.html.HtmlContanst;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MessageCenterActivity extends HtmlBaseActivity{
	/**
	 * Kept so that show can reload the same page after each child screen returns.
	 */
	private String path;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Guide.onPageStart(this, "消息中心");
		track.onPageCreate("MessageCenterPage");
	}

	@Override
	protected void onResume() {
		super.onResume();
		track.onPageLoaded("MessageCenterPage");
	}

	@Override
	protected void onPause() {
		super.onPause();
		track.onPagePause("MessageCenterPage");
	}

	@Override
	protected String getUrl() {
		path = getIntent().getStringExtra("path");
		url = getIntent().getStringExtra("returnUrl");
		
		Log.i("TAG", "MessageCenterActivity==="+url);
		show();
		return null;
	}

	private void show(){
		mHandleWebView.setHeader("returnUrl", url);
		loadUrl(HtmlContanst.getAbsoluteUrl(path));
	}
	
	@Override
	protected boolean handUri(String url) {
		boolean handle = false;
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		String path = uri.getPath();
		String query = uri.getEncodedQuery();
		
		Intent intent = new Intent();
		int request = 12;
		Bundle bundle = new Bundle();
		String action = null;
		String returnUrl = null;
		
		if("activity_finish".equals(host)){
			handle = true;
			finish();
		}else if("chat".equals(host)){
			action = "com.evvalio.jiagallery.action.CHAT";
			returnUrl = "tukuapp://activity_finish";
		}else if("comment".equals(host)){
			action = "com.evvalio.jiagallery.action.COMMENTS";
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//从其他界面返回时刷新页面
		show();
	}
}

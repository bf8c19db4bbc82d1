/*
 * Hosts a chat web page and records a user action from it. getUrl stores the intent's path, user
 * id and return URL, and show loads the page with the id and return URL as headers. When a screen
 * started for result returns RESULT_OK, onActivityResult replaces the user id with the app's
 * current one and reloads, so the page receives the new id. handUri closes the screen on an
 * activity_finish link and turns a tracker link with path /comment into a Comment action.
 */
package com.evvalio.jiagallery.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selsavex.android.guide.Guide;
import com.segment.analytics.ObjectInfo;
import com.evvalio.jiagallery.designcase.HtmlBaseActivity;
import com.evvalio.jiagallery.html.HtmlContanst;
import com.evvalio.jiagallery.utils.Log;
import com.evvalio.jiagallery.utils.Util;

public class ChatActivity extends HtmlBaseActivity{
	private String path;
	private String user_id;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Guide.onPageStart(this, "私信");
		track.onPageCreate("ChatPage");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("TAG", "onActivityResult DecorationDetailActivity");
		if(resultCode == RESULT_OK){
			Log.e("login success");
			// Each RESULT_OK is handled this way, whatever the request code.
			user_id = app.getUserInfo().user_id;
			show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		track.onPageLoaded("ChatPage");
	}

	@Override
	protected void onPause() {
		super.onPause();
		track.onPagePause("ChatPage");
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
		
		if("activity_finish".equals(host)){
			handle = true;
			finish();
		}else if("tracker".equals(host)){
			handle = true;
			if(path.equals("/comment")){
				// The JSON payload is everything from the first "{" of the raw link to its end.
				// Its "Object" member then supplies the entity and both ids.
				String json = url.substring(url.indexOf("{"));
				json = Util.getJsonValueByKey(json, "Object");
				String entity = Util.getJsonValueByKey(json, "entity");
				// Appending "" turns a missing id into the text "null", not a null value.
				String to_id = Util.getJsonValueByKey(json, "to_id")+"";
				String from_id = Util.getJsonValueByKey(json, "from_id")+"";
				track.trackUserAction("Comment", ObjectInfo.create(this)
						.putAction("给设计师发私信").putEntity(entity).
						putValue("to_id", to_id).putValue("from_id", from_id));
			}
		}
		return handle;
	}
}

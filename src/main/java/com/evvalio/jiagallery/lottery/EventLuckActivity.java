/*
 * Shows a web page built from the intent's path, user id and return URL, adding the device id to
 * the query. It handles two link hosts: "activity_finish" closes the activity. "event_get_reward"
 * starts a WeChat authorization request. That request uses the API object created and registered
 * in onCreate, so handUri depends on onCreate having run first.
 */
package com.evvalio.jiagallery.lottery;

import android.net.Uri;
import android.os.Bundle;

import com.evvalio.jiagallery.designcase.HtmlBaseActivity;
import com.evvalio.jiagallery.html.HtmlContanst;
import com.evvalio.jiagallery.utils.Log;
import com.evvalio.jiagallery.utils.Util;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class EventLuckActivity extends HtmlBaseActivity{
	private IWXAPI api;
	private String path;
	private String user_id;
	private String url;
	private static final String APP_ID="YOUR_WECHAT_APP_ID";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		api = WXAPIFactory.createWXAPI(getApplicationContext(), APP_ID,false);
		api.registerApp(APP_ID);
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
		// Puts "&" after an existing query and "?" otherwise before adding deviceId.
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
		
		if("activity_finish".equals(host)){
			handle = true;
			finish();
		}else if("event_get_reward".equals(host)){
			handle = true;
			String query = uri.getQuery();
			// The query is split on every "="; for "code=abc", codes is ["code", "abc"], so the
			// state becomes "abc".
			String[] codes = query.split("=");
			Log.d(codes[0] + " = " +codes[1]);
			SendAuth.Req req =new SendAuth.Req();
			// Asks for user-info scope and sends the query value as state.
			req.scope = "snsapi_userinfo";
			req.state = codes[1];
			api.sendReq(req);
		}
		return handle;
	}
}

package com.evvalio.jiagallery.designcase;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evvalio.jiagallery.html.HtmlContanst;
import com.evvalio.jiagallery.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SubmitRequirementActivity extends HtmlBaseActivity {
	private String path;
	private String user_id;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		track.onPageCreate("SubmitRequirePage");
	}
	@Override
    protected void onResume(){
    	super.onResume();
    	track.onPageLoaded("SubmitRequirePage");
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		track.onPagePause("SubmitRequirePage");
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
		Log.i("TAG", path + "===" + user_id + "==" + url);
		show();
		// The page is loaded by show() above rather than through this return value.
		return null;
		 
	}
	@Override
	protected boolean handUri(String src) {
		Uri uri = Uri.parse(src);
		String host = uri.getHost();
		String path = uri.getPath();
		String query = uri.getEncodedQuery();
		boolean result = false;
		String action = null;
		String returnUrl = null;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if ("activity_finish".equals(host)) {
			result = true;
			finish();
		} else if ("create_bid".equals(host)) {
			action = "com.evvalio.jiagallery.action.BidRequirement";
			returnUrl = "tukuapp://activity_finish";
		}
		if (action != null) {
			bundle.putString("userId", app.getUserInfo().user_id);
			if(returnUrl!=null){
				try {
					bundle.putString("returnUrl", URLEncoder.encode(returnUrl,
							"utf-8"));
				} catch (UnsupportedEncodingException e) {
					bundle.putString("returnUrl", returnUrl);
					e.printStackTrace();
				}
			}
			// Rebuilds the link's path with its raw query: path /bid and query id=5 give
			// /bid?id=5, and with no query only the path is passed.
			bundle.putString("path", path + (query == null ? "" : "?" + query));
			bundle.putString("query", query);
			intent.setAction(action);
			intent.putExtras(bundle);
			startActivity(intent);
			result = true;
		}
		return result;
	}

}

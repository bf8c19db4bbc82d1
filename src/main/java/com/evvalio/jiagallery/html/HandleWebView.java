/*
 * A WebView that lets a listener take over URL navigation and adds app identification to the app's
 * own pages. Every navigation goes through shouldOverrideUrlLoading: if the listener does not
 * consume the URL, it is loaded through the overridden loadUrl. For pages off the app's domain,
 * loadUrl passes the URL through unchanged. Other URLs get a session_id query parameter holding
 * the device id and are sent with the extra request headers.
 */
package com.evvalio.jiagallery.html;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvalio.jiagallery.JiaApplication;

import java.util.HashMap;

public class HandleWebView extends WebView {
	protected final String TAG = getClass().getSimpleName();
	private HandleListener mListener;
	/**
	 * Extra HTTP headers sent with every load that is not off-domain; setHeader can add to them or
	 * replace them.
	 */
	private HashMap<String, String> header;

	public HandleWebView(Context context) {
		this(context, null);
	}

	public HandleWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HandleWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, android.R.attr.webViewStyle);
		init(context);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init(Context context) {
		header = new HashMap<>();
		header.put("from-app", "y");
		getSettings().setJavaScriptEnabled(true);
        // Below KitKat, images are held back until onPageFinished turns automatic image loading
        // on, so text appears first.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getSettings().setLoadsImagesAutomatically(true);
        }else{
            getSettings().setLoadsImagesAutomatically(false);
        }
        getSettings().setDomStorageEnabled(true);
		setWebChromeClient(new WebChromeClient());
		setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, "page load start.");
				if (mListener == null || !mListener.handle(url))
					view.loadUrl(url);
				// Always returns true, so the WebView never navigates on its own and every load
				// passes through the overridden loadUrl.
				return true;
			}

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(!getSettings().getLoadsImagesAutomatically()){
                    getSettings().setLoadsImagesAutomatically(true);
                }
				Log.d(TAG, "page load finished.");
				if (mListener != null) {
					mListener.onPageFinished();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.d(TAG, "page load error.");
				if (mListener != null) {
					mListener.onReceivedError();
				}
			}
		});
	}

	public void setHandleListener(HandleListener listener) {
		mListener = listener;
	}

	public void setHeader(String field, String value) {
		header.put(field, value);
	}

	@Override
	public void loadUrl(String url) {
        String host = Uri.parse(url).getHost();
        // An http(s) URL whose host differs from the app's domain host is loaded without headers
        // and without a session id.
        if (host != null && url.startsWith("http") && !host.equals(Uri.parse(HtmlContanst.DOMAIN).getHost())) {
            super.loadUrl(url);// 站外页面不带设备号和app头
            return;
        }
        // The session id goes before any "#" fragment and is added only when it is not already
        // there. For example, "page#top" with device id D becomes "page?session_id=D#top", and
        // "page?a=1" becomes "page?a=1&session_id=D". A URL containing "javascript" is left
        // unchanged.
        int end = url.indexOf("#") < 0 ? url.length() : url.indexOf("#");
        String base = url.substring(0, end);// session_id 放在 # 之前，已有时不再加
        if(url.indexOf("javascript")<0 && !base.contains("?session_id=") && !base.contains("&session_id=")) {
            url = base + (base.indexOf("?") < 0 ? "?session_id=" : "&session_id=")
                    + JiaApplication.getInstance().getTrack().getDeviceId(getContext()) + url.substring(end);
        }
        Log.i("url=",url);
        super.loadUrl(url, header);
	}

	/**
	 * handle returns true when it has dealt with the URL, which stops the WebView from loading it.
	 */
	public interface HandleListener {
		boolean handle(String url);

		void onReceivedError();

		void onPageFinished();
	}
}

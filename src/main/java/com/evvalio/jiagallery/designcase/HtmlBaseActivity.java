/*
 * Base screen for pages shown in a HandleWebView with a progress bar. onCreate sets the layout,
 * wires the views and listener, then loads whatever URL the subclass's getUrl returns. Every link
 * the view reports is logged and handed to the subclass's handUri. Load failures, like a missing
 * network connection, show a bundled error page instead.
 */
package com.evvalio.jiagallery.designcase;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.evvalio.jiagallery.BaseActivity;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.html.HandleWebView;
import com.evvalio.jiagallery.utils.Log;
import com.evvalio.jiagallery.utils.Util;

public abstract class HtmlBaseActivity extends BaseActivity {

    protected HandleWebView mHandleWebView;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_act_home);
        setupViews();
        // Must follow setupViews, because loadUrl and the subclass's getUrl both use
        // mHandleWebView.
        loadUrl(getUrl());
    }

    private void setupViews() {
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mHandleWebView = (HandleWebView) findViewById(R.id.handlewebview);
        mHandleWebView.setHandleListener(new HandleWebView.HandleListener() {

            @Override
            public boolean handle(String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                String host = uri.getHost();
                String path = uri.getPath();
                Log.i("TAG", "scheme=" + scheme + ",host=" + host + ",path=" + path + ",url=" + url + ",query=" + uri.getEncodedQuery());
                // Whatever the subclass returns is passed straight back to the web view's listener
                // caller.
                return handUri(url);
            }

            @Override
            public void onPageFinished() {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError() {
                mProgressBar.setVisibility(View.GONE);
                // Finishing or failing a load both hide the progress bar; a failure also swaps in
                // the local error page.
                mHandleWebView.loadUrl("file:///android_asset/error_page.html");
            }
        });
    }

    protected void loadUrl(final String url) {

        // An empty URL loads nothing, leaving the current page in place.
        if (Util.stringIsNotEmpty(url)) {
            if (!Util.isNetworkAvailable()) {
                mHandleWebView.loadUrl("file:///android_asset/error_page.html");
            } else {
                mHandleWebView.loadUrl(url);
            }
        }
    }

    protected abstract String getUrl();

    protected abstract boolean handUri(String url);
}

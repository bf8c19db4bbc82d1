/*
 * Shows one of two bundled HTML agreement pages in a WebView, picked by a boolean intent extra.
 * The same flag sets the title text and the page id sent to Guide and track, so the flag must be
 * read before any of these run.
 */
package com.evvalio.jiagallery.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selsavex.android.guide.Guide;
import com.evvalio.jiagallery.BaseActivity;
import com.evvalio.jiagallery.R;

/**
 * Description:用户协议详情页
 */
public class ProtocolActivity extends BaseActivity {

    private boolean isDesignerRule = false;
    private WebView webView;
    private TextView tvTitelBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra defaults to false, which loads agreement.html.
        isDesignerRule = getIntent().getBooleanExtra("isDesignerRule", false);

        setContentView(R.layout.user_protocol);
        webView = (WebView) findViewById(R.id.webView);
        tvTitelBar = (TextView) this.findViewById(R.id.title_bar);

        if (isDesignerRule)
            webView.loadUrl("file:///android_asset/design_rule.html");
        else
            webView.loadUrl("file:///android_asset/agreement.html");
        tvTitelBar.setText(getPageId());
        findViewById(R.id.ibtn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Page start is reported once per creation, while the load and pause events below fire on
        // every resume and pause.
        Guide.onPageStart(this, getPageId());

        track.onPageCreate(getPageId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        track.onPageLoaded(getPageId());
    }

    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause(getPageId());
    }

    /**
     * The same label serves as the visible title and the analytics page id.
     */
    private String getPageId() {
        return isDesignerRule ? "注册协议" : "用户协议";
    }

}

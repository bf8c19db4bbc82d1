/*
 * About screen showing the title, the app name and the installed version name. The back button
 * finishes it, and page lifecycle events are reported to JiaTrack.
 */
package com.evvalio.jiagallery.other;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvalio.jiagallery.BaseActivity;
import com.evvalio.jiagallery.R;

/**
 * 关于我们：应用名与版本名
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setupViews();

        track.onPageCreate("AboutUsPage");
    }

    @Override
    protected void onResume() {
        super.onResume();
        track.onPageLoaded("AboutUsPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause("AboutUsPage");
    }

    private void setupViews() {
        findViewById(R.id.ibtn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.other_about_us);
        ((TextView) findViewById(R.id.tv_app_name)).setText(R.string.app_name);
        // Stays empty if the lookup fails, so the version line still shows, just without a name.
        String versionName = "";
        try {
            // Looks up this app's own package, so NameNotFoundException is not expected here.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_version)).setText(res.getString(R.string.about_version, versionName));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_left:
                finish();
                break;
            default:
                break;
        }
    }
}

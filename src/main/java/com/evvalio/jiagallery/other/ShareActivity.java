/*
 * Shows a page whose share button opens a popup anchored to that button. All buttons in the popup
 * feed one listener. It builds a share model from fixed values plus the user id, if any, then
 * sends it to WeChat friends or Moments through the share library and closes the popup. The popup
 * is created on the first tap and reused afterwards. Page events go to the page tracker on create,
 * resume and pause.
 */
package com.evvalio.jiagallery.other;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selsavex.share.core.ShareUtils;
import com.selsavex.share.obj.ShareModel;
import com.evvalio.jiagallery.BaseActivity;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.widget.SharePopupWindow;

/**
 * 分享应用：应用的二维码，以及分享到微信好友、朋友圈
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created on the first share tap, then shown again on later taps without being rebuilt.
     */
    private SharePopupWindow mSharePopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);
        findViewById(R.id.ibtn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.other_share);
        findViewById(R.id.btn_share).setOnClickListener(this);

        track.onPageCreate("ShareAppPage");
    }

    @Override
    protected void onResume() {
        super.onResume();
        track.onPageLoaded("ShareAppPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause("ShareAppPage");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_left:
                finish();
                break;
            case R.id.btn_share:
                // The tapped button becomes the popup's anchor.
                share(v);
                break;
            default:
                break;
        }
    }

    private void share(View anchor) {
        if (mSharePopupWindow == null) {
            mSharePopupWindow = new SharePopupWindow(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new model is built on each tap, so the user id is read at share time, not
                    // when the popup was created.
                    ShareModel shareModel = new ShareModel();
                    shareModel.sharePageName = "分享应用";
                    shareModel.title = res.getString(R.string.share_app_default);
                    shareModel.applogoId = R.drawable.ic_launcher;
                    shareModel.shareUrl = "http://m.share-site.example/gallery";
                    // userId is set only when the stored user id is non-empty; otherwise the model
                    // keeps its default.
                    if (!TextUtils.isEmpty(app.getUserInfo().user_id)) {
                        shareModel.userId = app.getUserInfo().user_id;
                    }
                    // Only the two WeChat buttons share anything; any other id just falls through
                    // to closing the popup.
                    switch (v.getId()) {
                        case R.id.btn_wechat:
                            track.trackButton("share_app_to_wechat_friend");
                            ShareUtils.shareToWeChatFriends(ShareActivity.this, shareModel, null);
                            break;
                        case R.id.btn_wechatmoments:
                            track.trackButton("share_app_to_wechat_circle");
                            ShareUtils.shareToWeChatCircle(ShareActivity.this, shareModel, null);
                            break;
                        default:
                            break;
                    }
                    // Runs after every tap on the popup, whatever the target.
                    mSharePopupWindow.dismiss();
                }
            });
        }
        mSharePopupWindow.show(anchor);
    }
}

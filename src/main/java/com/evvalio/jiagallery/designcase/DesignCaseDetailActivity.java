/*
 * Shows a design case as a web page and turns the page's custom-scheme links into app actions.
 * getUrl reads the intent extras, takes the case id from the path, creates the progress dialog and
 * loads the page through show. handUri dispatches links by host: it opens the designer screen or
 * login, starts sharing, shows full-size images, closes the screen or records favorite events.
 * Sharing decodes an image URL and a title from the link query, downloads the image and hands it
 * to one of two share channels chosen in a popup. Successful shares and page views are tracked
 * against entityId.
 */
package com.evvalio.jiagallery.designcase;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.selsavex.android.guide.Guide;
import com.selsavex.share.core.ShareUtils;
import com.selsavex.share.obj.MSG;
import com.selsavex.share.obj.ShareCallBack;
import com.selsavex.share.obj.ShareModel;
import com.segment.analytics.ObjectInfo;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.html.HtmlContanst;
import com.evvalio.jiagallery.model.ImageListResult;
import com.evvalio.jiagallery.utils.FileUtils;
import com.evvalio.jiagallery.utils.Log;
import com.evvalio.jiagallery.utils.Util;
import com.evvalio.jiagallery.widget.ProgressDialog;
import com.evvalio.jiagallery.widget.SharePopupWindow;
import com.evvalio.jiagallery.widget.ShowFullSizeImagePW;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class DesignCaseDetailActivity extends HtmlBaseActivity {

    private String path;
    private String user_id;
    private String url;
    /**
     * Case id cut from the page path in getUrl; it is used as the object id in read and share
     * tracking.
     */
    private String entityId;
    private SharePopupWindow popupWindow;
    private ProgressDialog mProgressDialog;
    /**
     * Decoded query from the latest share() call, read by the popup's click listener.
     */
    private String query;
    /**
     * Share channel chosen by the last button clicked: 3 for friends and 4 for moments. The
     * download callback reads it.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Guide.onPageStart(this,"案例详情");
        track.onPageCreate("DesignCaseDetailPage");
        // The read event is recorded once per activity creation, with whatever entityId holds at
        // this point.
        track.trackUserAction("Read", ObjectInfo.create(app)
                .putAction("浏览案例")
                .putEntity("anli")
                .putObjectId(entityId));
    }

    @Override
    protected void onResume() {
        super.onResume();
        track.onPageLoaded("DesignCaseDetailPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause("DesignCaseDetailPage");
    }

    @Override
    protected String getUrl() {

        path = getIntent().getStringExtra("path");
        user_id = getIntent().getStringExtra("userId");
        url = getIntent().getStringExtra("returnUrl");
        Log.i("TAG", path + "===" + user_id + "==" + url);

        // path must be non-null and start with "/design-case/", whose 13 characters are skipped.
        // Example: "/design-case/8812?from=list" gives substring(13, 17) = "8812";
        // "/design-case/8812" gives "8812" up to the end.
        String findStr = "/design-case/";
        if(path.indexOf("?") < 0)
            entityId = path.substring(findStr.length(),path.length());
        else
            entityId = path.substring(findStr.length(),path.indexOf("?"));

        // Created here and used by the image download callbacks in share(), so it must exist
        // before any share link arrives.
        mProgressDialog = new ProgressDialog(this);

        show();
        return null;
    }
    private void show(){
        mHandleWebView.setHeader("userId", user_id);
        mHandleWebView.setHeader("returnUrl", url);
        loadUrl(HtmlContanst.getAbsoluteUrl(path));
    }

    /**
     * After a login started by handUri (request code 2), RESULT_OK reloads the page with the new
     * user id sent as the userId header.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("TAG", "onActivityResult DesignCaseDetailActivity");
        if(resultCode == RESULT_OK){
            Log.e("login success");
            user_id = app.getUserInfo().user_id;
            show();
        }
    }

    public void share(String encodedQuery){
        try {
            this.query = URLDecoder.decode(encodedQuery, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The popup and its listener are built only once and then reused. The listener reads the
        // field query when a button is clicked, so each share uses the most recent link.
        if(popupWindow == null){
            popupWindow = new SharePopupWindow(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_wechat:
                            index = 3;
                            track.trackButton("share_design_to_wechat_friend");
                            break;
                        case R.id.btn_wechatmoments:
                            index = 4;
                            track.trackButton("share_design_to_wechat_circle");
                            break;
                    }
                    Log.d(query);
                    final ShareModel shareModel = new ShareModel();
                    shareModel.applogoId = R.drawable.ic_launcher;
                    shareModel.sharePageName = "案例详情页";
                    if(!TextUtils.isEmpty(app.getUserInfo().user_id))
                        shareModel.userId = app.getUserInfo().user_id;
                    shareModel.shareUrl = "http://mobile-share.example/qjtk";
                    // query holds "imageUrl=...&title=..."
                    String[] params = query.split("&");
                    String imageUrl = params[0].substring(params[0].indexOf("=") + 1, params[0].length());
                    final String title = params[1].substring(params[1].indexOf("=") + 1, params[1].length());
                    // start shows the progress dialog, and success or failed dismisses it. On
                    // success the downloaded file path becomes the share image and the title gets
                    // the fixed prefix before the channel in index is invoked.
                    FileUtils.downloadImage(imageUrl, new FileUtils.DownloadCallBack() {
                        @Override
                        public void success(String path) {
                            mProgressDialog.dissmiss();
                            shareModel.imagePath = path;
                            shareModel.title="最美装修-"+title;
                            switch (index) {
                                case 3:
                                    ShareUtils.shareToWeChatFriends(DesignCaseDetailActivity.this, shareModel, new ShareCallBack() {

                                        @Override
                                        public void shareSuccess() {
                                            // The share event is recorded only on the success
                                            // callback, tagged with the case id from entityId.
                                            track.trackUserAction("Share", ObjectInfo.create(app)
                                                    .putAction("分享案例")
                                                    .putEntity("anli")
                                                    .putObjectId(entityId));
                                        }

                                        @Override
                                        public void shareFailed(MSG msg) {
                                        }
                                    });
                                    break;
                                case 4:
                                    ShareUtils.shareToWeChatCircle(DesignCaseDetailActivity.this, shareModel, new ShareCallBack() {

                                        @Override
                                        public void shareSuccess() {
                                            track.trackUserAction("Share", ObjectInfo.create(app)
                                                    .putAction("分享案例")
                                                    .putEntity("anli")
                                                    .putObjectId(entityId));
                                        }

                                        @Override
                                        public void shareFailed(MSG msg) {
                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void failed() {
                            mProgressDialog.dissmiss();
                        }

                        @Override
                        public void start() {
                            mProgressDialog.show();
                        }
                    });


                    // Dismissed right after the download starts; sharing continues in the callback
                    // without the popup.
                    popupWindow.dismiss();
                }
            });
        }
        popupWindow.show(getWindow().findViewById(R.id.handlewebview));
    }

    /**
     * query is the link path plus any query part. After decoding, the first character (the "/"
     * that begins a URI path) is dropped so the rest parses as JSON. The resulting ImageListResult
     * supplies the image list and the starting index for the full-size viewer.
     */
    public void showImage(String query){
       try {
            String params = URLDecoder.decode(query, "utf-8");
            Log.e("TAG",params.substring(1,params.length()));
            ImageListResult imageData = JSON.parseObject(params.substring(1,params.length()), ImageListResult.class);
            ShowFullSizeImagePW.showFullSize(this, imageData.imageList, getWindow().findViewById(R.id.handlewebview),imageData.index);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean handUri(String url) {
       Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getPath();
        String query = uri.getEncodedQuery();
        String action = null;
        String returnUrl = null;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if ("designer_detail".equals(host)) {
            action = "com.evvalio.jiagallery.action.DESIGNERDETAIL";
            returnUrl = "tukuapp://activity_finish";
        } else if(host != null && host.contains("login")){
            if(app.getUserInfo().nickname != null && app.getUserInfo().nickname.length() > 0){
                action = "com.evvalio.jiagallery.action.SWITCHLOGIN";
            }else{
                action = "com.evvalio.jiagallery.action.LOGIN";
            }
            intent.setAction(action);
            startActivityForResult(intent, 2);
            return true;
        }else if("design_case_share".equals(host)){
            share(query);
            return true;
        }else if("design_case_image".equals(host)){
            showImage(path+(query == null ? "" : ("?"+query)));
            return true;
        }else if("activity_finish".equals(host) || "design_case_list_return".equals(host)){
            finish();
            return true;
        }else if("tracker".equals(host)){
            // The JSON payload begins at the first "{" of the whole link. is_favorite goes through
            // Boolean.parseBoolean, so only "true" (any case) records a favorite; any other value,
            // including a missing key, records an unfavorite. Appending "" turns a null object_id
            // into the text "null".
            if(path.equals("/favorite")){
                String json = url.substring(url.indexOf("{"));
                json = Util.getJsonValueByKey(json, "Object");
                String entity = Util.getJsonValueByKey(json, "entity");
                String object_id = Util.getJsonValueByKey(json, "object_id")+"";
                boolean isFavorite = Boolean.parseBoolean(Util.getJsonValueByKey(json, "is_favorite"));
                if(isFavorite){
                    track.trackUserAction("Favoriate", ObjectInfo.create(this)
                                    .putAction("收藏案例")
                                    .putEntity(entity)
                                    .putObjectId(object_id)
                    );
                }else{
                    track.trackUserAction("Favoriate", ObjectInfo.create(this)
                                    .putAction("取消收藏")
                                    .putEntity(entity)
                                    .putObjectId(object_id)
                    );
                }
            }
            return true;
        }

        // Only designer_detail reaches this point with an action. It forwards the current user id,
        // the percent-encoded return URL and the original path with its query.
        if(action != null){
            bundle.putString("userId", app.getUserInfo().user_id);
            if(returnUrl != null) {
                try {
                    bundle.putString("returnUrl", URLEncoder.encode(returnUrl, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    bundle.putString("returnUrl", returnUrl);
                    e.printStackTrace();
                }
            }
            bundle.putString("path", path + (query == null ? "" : ("?" + query)));
            bundle.putString("query", query);
            intent.setAction(action);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        return (action != null);
    }

    /**
     * Same conversion as in the decoration screen: a null or non-numeric user id is sent to
     * appLogin as -1.
     */
    public void loadJS(){
        user_id = app.getUserInfo().user_id;
        int uid = -1;
        try{
            uid = Integer.valueOf(user_id);
        }catch (NumberFormatException e){}
        Log.i("TAG", "调用JS>>>javascript:appLogin(" + uid + ")");

        loadUrl("javascript:appLogin(" + uid + ")");
    }
}

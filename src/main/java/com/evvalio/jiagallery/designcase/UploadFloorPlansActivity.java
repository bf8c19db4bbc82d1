/*
 * Collects a floor-plan submission (phone, layout, area, housing estate and one floor-plan image)
 * and sends it to the server. The image is handled first: picking it in onActivityResult shows a
 * preview, then doUploadFloor compresses and uploads it and stores the returned link in
 * mFloorLink. Submitting runs judgeStatus, which requires all four text fields and that link, then
 * doUploadFloorPlan posts a FloorPlan and, on success, setBack opens the bid-requirement screen
 * and closes this one. Both network calls share one lazily created progress dialog.
 */
package com.evvalio.jiagallery.designcase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavex.android.guide.Guide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.segment.analytics.ObjectInfo;
import com.evvalio.jiagallery.BaseActivity;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.model.ImageModelResult;
import com.evvalio.jiagallery.model.UploadFloorPlansResult;
import com.evvalio.jiagallery.network.CallBack;
import com.evvalio.jiagallery.network.RequestUtil;
import com.evvalio.jiagallery.utils.FileUtils;
import com.evvalio.jiagallery.utils.Log;
import com.evvalio.jiagallery.utils.ToastUtil;
import com.evvalio.jiagallery.utils.Util;
import com.evvalio.jiagallery.widget.ProgressDialog;
import com.evvalio.jiagallery.widget.PromptToast;
import com.evvalio.jiagallery.widget.pull.PullToRefreshScrollView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * 上传房型图
 */
public class UploadFloorPlansActivity extends BaseActivity implements View.OnClickListener {
    private EditText mPhoneText;
    private EditText mApartMentText;
    private EditText mAreaText;
    private EditText mCommunityText;
    /**
     * Remote URL of the uploaded image. It stays null until an image upload succeeds, and a failed
     * re-upload leaves the previous link in place.
     */
    private String mFloorLink;
    /**
     * Local file path returned by the photo picker; it is used only for the preview and for
     * compression.
     */
    private String mFloorPath;
    private ImageView mUpload;
    private ProgressDialog mProgressDialog;
    /**
     * Request code passed to the picker and matched again in onActivityResult.
     */
    private static final int REQUEST_FLOOR_PLAN = 1000;

    private PromptToast mPromptToast;
    /**
     * Set from the submit response and read only by setBack.
     */
    private String houseDetailId;
    private String cityName;
    /**
     * The "path" extra from the launching intent, passed on unchanged to the next screen in
     * setBack.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_upload_floorplans);
        path = getIntent().getStringExtra("path");
        Log.i("path>>>>UploadFloorPlansActivity>>>>", path);
        try {
            // If the "query" extra is missing, String.valueOf turns null into "null", so decoding
            // still works and the city falls back to "全国". For example, "cityName=Beijing" yields
            // substring(9) = "Beijing", because "cityName=" is 9 characters long.
            String query = URLDecoder.decode(String.valueOf(getIntent().getStringExtra("query")), "utf-8");
            cityName = query.startsWith("cityName=") ? query.substring(9, query.length()) : "全国";
        } catch (UnsupportedEncodingException e) {
            cityName = "全国";
            e.printStackTrace();
        }
        setupViews();
        Guide.onPageStart(this, "上传房型图");

        track.onPageCreate("HouseUploadPage");
    }

    @Override
    protected void onResume() {
        super.onResume();
        track.onPageLoaded("HouseUploadPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause("HouseUploadPage");
    }

    private void setupViews() {
        findViewById(R.id.ibtn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.upload_floorplans);
        PullToRefreshScrollView mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_to_refresh_scrollview);
        mPullToRefreshScrollView.setLoadMoreEnable(false);
        mPullToRefreshScrollView.setRefreshEnable(false);
        mUpload = (ImageView) findViewById(R.id.iv_upload);
        mUpload.setOnClickListener(this);
        mPhoneText = (EditText) findViewById(R.id.et_upload_phone);
        mApartMentText = (EditText) findViewById(R.id.et_upload_house_apartment);
        mAreaText = (EditText) findViewById(R.id.et_upload_house_area);
        mCommunityText = (EditText) findViewById(R.id.et_upload_house_community);
        mPromptToast = new PromptToast();
        findViewById(R.id.btn_upload_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_left:
                finish();
                break;
            case R.id.iv_upload:
                // The picker's answer comes back through onActivityResult under
                // REQUEST_FLOOR_PLAN.
                Util.pickPhotos(this, REQUEST_FLOOR_PLAN, -1, 1);
                break;
            case R.id.btn_upload_submit:
                // Tracking is recorded when the request is sent, not when the server accepts it.
                if (judgeStatus()) {
                    doUploadFloorPlan();
                    track.trackButton("上传房型图");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in the order shown and stop at the first empty value, so only one toast appears.
     * TextUtils.isEmpty tests length only, so text made of spaces counts as filled.
     */
    private boolean judgeStatus() {
        boolean result = false;
        if (TextUtils.isEmpty(mPhoneText.getText().toString())) {
            ToastUtil.showToast(this, "联系电话未填写");
        } else if (TextUtils.isEmpty(mApartMentText.getText().toString())) {
            ToastUtil.showToast(this, "户型未填写");
        } else if (TextUtils.isEmpty(mAreaText.getText().toString())) {
            ToastUtil.showToast(this, "面积未填写");
        } else if (TextUtils.isEmpty(mCommunityText.getText().toString())) {
            ToastUtil.showToast(this, "所在小区未填写");
        } else if (TextUtils.isEmpty(mFloorLink)) {
            ToastUtil.showToast(this, "房型图未上传");
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FLOOR_PLAN:
                    // The picker returns the file path in the "url" extra. A null path restores
                    // the placeholder icon and uploads nothing.
                    mFloorPath = data.getStringExtra("url");
                    if (mFloorPath != null) {
                        mUpload.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImageLoader.getInstance().displayImage("file://" + mFloorPath, mUpload, app.getDefaultLoadImageOptions());
                        // Uploading starts right after picking, so that mFloorLink can be ready
                        // before the user submits.
                        doUploadFloor();
                    } else {
                        mUpload.setScaleType(ImageView.ScaleType.CENTER);
                        mUpload.setImageResource(R.drawable.icon_upload_floorplans);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the progress dialog, compresses the picked file, then uploads the compressed file.
     * Every branch of the upload callback dismisses the dialog.
     */
    private void doUploadFloor() {
        showProgress();
        FileUtils.compressPhoto(mFloorPath, new FileUtils.CompressPhotosIF() {
            @Override
            public void complete(List<String> files) {

            }

            @Override
            public void complete(String file) {
                Log.i("url===" + file);
                RequestUtil.uploadImage(file, new CallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();
                        ImageModelResult result = (ImageModelResult) object;
                        // Only the first entry's fileUrl is kept. A null or empty result leaves
                        // mFloorLink as it was and shows the error toast.
                        if (result != null && result.result != null && result.result.size() > 0) {
                            mFloorLink = result.result.get(0).fileUrl;
                            Log.i("mFloorLink=" + mFloorLink);
                            ToastUtil.showToast(UploadFloorPlansActivity.this, R.string.upload_floorplans_successed);
                            track.trackUserAction("Post_Image" , ObjectInfo.create(app).putAction("上传房型图"));
                        } else {
                            ToastUtil.showToast(UploadFloorPlansActivity.this, R.string.update_image_error);
                        }
                    }

                    @Override
                    public void onFailed(Object object) {
                        dismissProgress();
                        ToastUtil.showToast(UploadFloorPlansActivity.this, R.string.update_image_error);
                    }
                });
            }
        });
    }

    /**
     * Copies the trimmed-free field text as typed, the uploaded image link and the resolved city
     * into a FloorPlan. judgeStatus has already guaranteed that none of them is empty.
     */
    private void doUploadFloorPlan() {
        FloorPlan floorPlan = new FloorPlan();
        floorPlan.phone = mPhoneText.getText().toString();
        floorPlan.house_type = mApartMentText.getText().toString();
        floorPlan.house_area = mAreaText.getText().toString();
        floorPlan.estate = mCommunityText.getText().toString();
        floorPlan.house_photo = mFloorLink;
        floorPlan.city_name = cityName;
        showProgress();
        RequestUtil.uploadFloorPlans(floorPlan, new CallBack() {
            @Override
            public void onSuccess(Object object) {
                dismissProgress();
                UploadFloorPlansResult result = (UploadFloorPlansResult) object;
                // The new house-detail id is kept so that setBack can put it into the message it
                // sends on.
                houseDetailId = result.house_detail.id;

                mPromptToast.setText("提交成功");
                // The prompt text is set before leaving, and setBack finishes this activity.
                setBack();
            }

            @Override
            public void onFailed(Object object) {
                // On failure the dialog is closed and the form keeps its contents, so the user can
                // submit again.
                dismissProgress();
            }
        });
    }

    /**
     * Creates the dialog once and reuses it for both the image upload and the form submission.
     */
    private void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.show();
    }

    private void dismissProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dissmiss();
        }
    }

    /**
     * Opens the screen bound to the BidRequirement action, the same action HandleUtil uses for the
     * create_bid host, and then finishes this one.
     */
    private void setBack() {
        Intent intent = new Intent();
        intent.setAction("com.evvalio.jiagallery.action.BidRequirement");
        intent.putExtra("userId", app.getUserInfo().user_id);
        // For example, id 42 and city "Beijing" give "houseDetailId=42&cityName=Beijing".
        intent.putExtra("msg", "houseDetailId=" + houseDetailId + "&cityName=" + cityName);
        intent.putExtra("path", path);
        intent.putExtra("returnUrl", "user_center_return");
        startActivity(intent);
        finish();
    }

    /**
     * A non-static inner class, so user_name and user_id are read from the app's current user info
     * each time a FloorPlan is constructed.
     */
    public final class FloorPlan {
        public String phone;
        public String house_type;
        public String house_area;
        public String estate;
        public String house_photo;
        public String user_name = app.getUserInfo().nickname;
        public String user_id = app.getUserInfo().user_id;
        public String city_name;
    }
}

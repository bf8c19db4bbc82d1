/*
 * Feedback form. Content is required after trimming; contact is optional. The submission is posted
 * as JSON together with the stored user's id and nickname and a fixed app id. A "success" status
 * shows a toast and closes the screen; any other answer or any error shows the failure toast and
 * keeps the text for another try.
 */
package com.evvalio.jiagallery.other;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvalio.jiagallery.BaseActivity;
import com.evvalio.jiagallery.JiaApplication;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.model.BaseResult;
import com.evvalio.jiagallery.model.FeedBackAddRequest;
import com.evvalio.jiagallery.model.UserInfo;
import com.evvalio.jiagallery.network.JsonRequest;
import com.evvalio.jiagallery.utils.Log;
import com.evvalio.jiagallery.utils.ToastUtil;
import com.evvalio.jiagallery.utils.Util;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent unchanged as app_id with every feedback.
     */
    private static final String APP_ID = "330";

    private EditText mContentText;
    private EditText mContactText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setupViews();

        track.onPageCreate("FeedbackPage");
    }

    @Override
    protected void onResume() {
        super.onResume();
        track.onPageLoaded("FeedbackPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause("FeedbackPage");
    }

    private void setupViews() {
        findViewById(R.id.ibtn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.other_opinion);
        mContentText = (EditText) findViewById(R.id.et_opinion);
        mContactText = (EditText) findViewById(R.id.et_contact);
        findViewById(R.id.btn_feedback_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_left:
                finish();
                break;
            case R.id.btn_feedback_submit:
                // Trimmed, so text made only of whitespace counts as empty and nothing is sent.
                String content = mContentText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast(this, R.string.feedback_content_empty);
                } else {
                    // The contact is trimmed too and may be empty; an empty contact is sent as an
                    // empty string. Each tap with content queues a new request.
                    sendFeedback(content, mContactText.getText().toString().trim());
                    track.trackButton("feedback_submit");
                }
                break;
            default:
                break;
        }
    }

    private void sendFeedback(String content, String contact) {
        UserInfo info = app.getUserInfo();
        FeedBackAddRequest request = new FeedBackAddRequest();
        // After clearUserId the id is null, so user_id keeps its default. When the id is set, it
        // must be decimal digits, or parseInt throws NumberFormatException.
        if (Util.stringIsNotEmpty(info.user_id)) {
            request.user_id = Integer.parseInt(info.user_id);
        }
        // The nickname survives clearUserId, so it is sent even when no user_id is.
        request.user_name = info.nickname;
        request.contact_info = contact;
        request.content = content;
        request.app_id = APP_ID;

        String url = "http://gallery-service.example/yonghu/feedback/add";
        // JsonRequest takes the error listener before the success listener.
        JsonRequest<BaseResult> req = new JsonRequest<BaseResult>(Request.Method.POST, url, BaseResult.class,
                Util.objectToJson(request), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("feedback: " + error);
                ToastUtil.showToast(FeedbackActivity.this, R.string.submit_failed);
            }
        }, new Response.Listener<BaseResult>() {
            @Override
            public void onResponse(BaseResult response) {
                // Comparing from the literal also handles a null status, which counts as failure.
                if ("success".equals(response.status)) {
                    ToastUtil.showToast(FeedbackActivity.this, R.string.submit_success);
                    // The screen finishes only on success; on failure the typed text stays for
                    // another attempt.
                    finish();
                } else {
                    ToastUtil.showToast(FeedbackActivity.this, R.string.submit_failed);
                }
            }
        });
        // Default policy: a single 10 s attempt, so a timeout leads straight to the submit_failed
        // toast.
        JiaApplication.getInstance().addToRequestQueue(req, true);
    }
}

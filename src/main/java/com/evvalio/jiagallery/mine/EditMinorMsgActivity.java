/*
 * Lets a designer edit a long text field, either the self-introduction or the design concept as
 * chosen by the id extra, while showing how many of 200 characters remain. setUpViews reads the
 * extras, sets the title and button label, and prefills the old text; afterTextChanged then keeps
 * the remaining-count label current. The right button runs doJudge, which rejects empty text. It
 * then either returns the text through setBack or, when isSubmit is set, sends it with
 * doUpdateByDesigner and returns it after a successful reply.
 */
package com.evvalio.jiagallery.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selsavex.android.guide.Guide;
import com.segment.analytics.ObjectInfo;
import com.evvalio.jiagallery.BaseActivity;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.model.VertifyModel;
import com.evvalio.jiagallery.network.CallBack;
import com.evvalio.jiagallery.network.RequestUtil;
import com.evvalio.jiagallery.utils.ToastUtil;
import com.evvalio.jiagallery.widget.ProgressDialog;
import com.evvalio.jiagallery.widget.PromptToast;

public class EditMinorMsgActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    /**
     * Keys of the Intent extras read by setUpViews.
     */
    public static final String TAG_ID = "id";
    public static final String TAG_OLD_MSG = "oldMSG";
    public static final String TAG_IS_SUBMIT = "isSubmit";
    
    /**
     * Field ids for the id extra. Any other value, including the default 0, leaves the title
     * unset, gives placeholder page names and sends a request with neither text field filled.
     */
    public static final int EDIT_INTRODUCE = 19;
    public static final int EDIT_DESIGN_MIND = 20;
    
    private EditText et;
    private TextView tvHint;
    private int id;
    private String editMSG;
    private boolean isSubmit;
    private PromptToast mToast;
    private ProgressDialog mProgressDialog = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_edit_minor);
        mToast = new PromptToast();
        setUpViews();
        
        Guide.onPageStart(this, getPageId(0));
        track.onPageCreate(getPageId(1));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        track.onPageLoaded(getPageId(1));
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause(getPageId(1));
    }
    
    /**
     * from 为 0 时返回中文页面名，否则返回英文页面 id
     */
    private String getPageId(int from){
        
        String pageCnName = "页面id获取错误";
        String pageEnName = "page id is error";
        switch (id) {
        case EDIT_DESIGN_MIND:
            pageCnName = "编辑设计理念";
            pageEnName = "EditDesignIdeaPage";
            break;
        case  EDIT_INTRODUCE:
            pageCnName = "编辑自我介绍";
            pageEnName = "EditIntroducePage";
            break;
        default:
            break;
        }
        return from == 0 ? pageCnName : pageEnName;
    }

    private void setUpViews() {
        Intent intent = getIntent();
        id = intent.getIntExtra(TAG_ID, 0);
        String oldMSG = intent.getStringExtra(TAG_OLD_MSG);
        isSubmit = intent.getBooleanExtra(TAG_IS_SUBMIT, false);

        ImageButton ibtn = (ImageButton) findViewById(R.id.ibtn_left);
        ibtn.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setOnClickListener(this);
        if (id == EDIT_INTRODUCE) {
            tvTitle.setText(R.string.my_introduce);
        } else if (id == EDIT_DESIGN_MIND) {
            tvTitle.setText(R.string.my_design_mind);
        }
        if (isSubmit) {
            tvRight.setText(R.string.submit);
        } else {
            tvRight.setText(R.string.save);
        }
        et = (EditText) findViewById(R.id.et);
        et.addTextChangedListener(this);
        tvHint = (TextView) findViewById(R.id.tv_avaiable_hint);

        // The text is prefilled only when oldMSG was passed; otherwise the hint label keeps its
        // layout text until the first edit.
        if (oldMSG != null) {
            et.setText(oldMSG);
            setHintString(oldMSG.length());
        }
    }

    /**
     * The remaining count is 200 minus the current length, so 150 characters makes the label read
     * 还可以输入50字. Nothing in this method caps the input, so longer text shows a negative number.
     */
    private void setHintString(int length) {
        tvHint.setText("还可以输入" + (200 - length) + "字");
    }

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
    @Override
    public void onClick(View v) {
        // The back button finishes without a result, so the caller gets the default canceled
        // result; the right button validates and saves or submits.
        switch (v.getId()) {
            case R.id.ibtn_left:
                finish();
                break;
            case R.id.tv_right:
                doJudge();
                break;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, including the setText in setUpViews, so the count always matches
        // the field.
        setHintString(s.length());
    }

    /**
     * Only empty text is rejected here: the hint_content toast appears and the screen stays open.
     */
    private void doJudge() {
        editMSG = et.getText().toString();
        if (editMSG == null || editMSG.length() == 0) {
            ToastUtil.showToast(this, R.string.hint_content);
            return;
        }

        if (isSubmit) {
            doUpdateByDesigner();
        } else {
            setBack();
        }
    }

    /**
     * The result contract matches the nickname/email/phone editor: RESULT_OK with the text under
     * the editMSG key.
     */
    private void setBack() {
        Intent intent = new Intent();
        intent.putExtra("editMSG", editMSG);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Fills design_concept or description according to id, adds the current user's user_id and
     * sends the model via updateDesigner. Success logs the designer-info event and returns the
     * text through setBack; failure only shows the failure toast and keeps the screen open.
     */
    private void doUpdateByDesigner() {
        showProgress();
        VertifyModel vertifyModel = new VertifyModel();
        vertifyModel.designer = new VertifyModel.Designer();

        if (id == EDIT_DESIGN_MIND) {
            vertifyModel.designer.design_concept = editMSG;
        } else if (id == EDIT_INTRODUCE) {
            vertifyModel.designer.description = editMSG;
        }
        vertifyModel.designer.user_id = app.getUserInfo().user_id;
        RequestUtil.updateDesigner(vertifyModel, new CallBack() {
            @Override
            public void onSuccess(Object object) {
                dismissProgress();
                mToast.setText(res.getString(R.string.submit_success));
                track.trackUserAction("Set_DesignerInfo",
                        ObjectInfo.create(app).putValue("action", "完善个人信息"));
                setBack();

            }

            @Override
            public void onFailed(Object object) {
                dismissProgress();
                mToast.setText(res.getString(R.string.submit_failed));
            }
        });

    }
}

/*
 * Lets the user edit one short profile field (phone, email or nickname), chosen by the integer id
 * passed in the launching Intent, and either hands the edited text back to the caller or first
 * submits it to the server. setUpViews reads the extras and configures the EditText's hint, input
 * type and length filter for that id. It also registers the activity as TextWatcher, so every edit
 * reaches afterTextChanged and setInputStatus, which update the tvClear indicator. The right-hand
 * button runs doJudge, which validates with isFit in submit mode and then dispatches to one of the
 * update methods by id and status. Their callbacks dismiss the progress dialog and, on success,
 * call setBack to deliver editMSG as the result. The id field is only meaningful after setUpViews
 * has run, which is why onCreate calls it before getPageId feeds the page-tracking calls.
 */
package com.evvalio.jiagallery.mine;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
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
import com.evvalio.jiagallery.utils.Util;
import com.evvalio.jiagallery.widget.ProgressDialog;
import com.evvalio.jiagallery.widget.PromptToast;

/**
 * 编辑用户表里的内容和设计师表里的部分内容，除介绍和设计理念外<br>
 * setUpViews 定义TextView和EditText <br>
 * initDrawable 初始化删除图标 <br>
 * clearDrawables 销毁资源 <br>
 * doJudge 判断输入是否合法，不合法时用toast提示 <br>
 * doUpdateByGeneral 修改普通用户 <br>
 * doUpdateByDesigner 修改设计师用户
 */
public class EditMainMsgActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    /**
     * Keys of the Intent extras read in setUpViews: the label, the title, the initial text, the
     * field id, the submit flag and the status.
     */
    public static final String TAG_ITEM_NAME = "name";
    public static final String TAG_ITEM_TITLE = "title";
    public static final String TAG_ITEM_MSG = "msg";
    public static final String TAG_ITEM_ID = "id";
    public static final String TAG_ITEM_IS_SUBMIT = "isSubmit";
    public static final String TAG_STATUS = "status";
    /**
     * Field ids compared against the id extra; each one selects the hint, filters, validation
     * rule, page names and update path. They run phone 1, email 2, nickname 3, so a missing id
     * extra (default 0) matches none of them and falls into every default branch.
     */
    public static final int EDITID_PHONE = 1;
    public static final int EDITID_EMAIL = EDITID_PHONE + 1;
    public static final int EDITID_NICKNAME = EDITID_EMAIL + 1;

    private EditText et = null;
    /**
     * When true the right button reads submit and a valid value is sent to the server before
     * returning; when false it reads save and the value is only handed back to the caller.
     */
    private boolean isSubmit;
    /**
     * Read from the status extra; in doJudge, 0 sends email and nickname to the general-user
     * update and 1 sends them to the designer updates.
     */
    private int status;
    private int id;
    /**
     * Trailing icons of tvClear: red while the input is flagged invalid, grey otherwise.
     * initDrawable sets their bounds because setCompoundDrawables draws drawables with the bounds
     * they already have.
     */
    private Drawable drawableDelRed;
    private Drawable drawableDelGrey;
    /**
     * Serves as both the clear button and the error label. Its tag is non-null only while the
     * error state is shown, so setInputStatus swaps the text and icon only when the state changes.
     */
    private TextView tvClear;
    private PromptToast mToast;
    private ProgressDialog mProgressDialog = null;

    /**
     * Text captured in doJudge; setBack returns it under the editMSG key, and doUpdateByDesigner
     * sends it as the phone.
     */
    private String editMSG;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_edit_main);
        mToast = new PromptToast();
        setUpViews();

        Guide.onPageStart(this, getPageId(0));
        track.onPageCreate(getPageId(1));
    }

    /**
     * from 为 0 时返回中文页面名，否则返回英文页面 id
     */
    private String getPageId(int from) {

        String pageCnName = "页面id获取错误";
        String pageEnName = "page id is error";
        // An unknown or missing id leaves the error placeholders in place, so those strings are
        // what reach the trackers.
        switch (id) {
            case EDITID_NICKNAME:
                pageCnName = "编辑昵称";
                pageEnName = "EditNicknamePage";
                break;
            case EDITID_EMAIL:
                pageCnName = "编辑邮箱";
                pageEnName = "EditEmailPage";
                break;
            case EDITID_PHONE:
                pageCnName = "编辑联系方式";
                pageEnName = "EditContactPage";
                break;
            default:
                break;
        }
        return from == 0 ? pageCnName : pageEnName;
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

    private void setUpViews() {
        Intent intent = getIntent();
        String name = intent.getStringExtra(TAG_ITEM_NAME);
        String title = intent.getStringExtra(TAG_ITEM_TITLE);
        String msg = intent.getStringExtra(TAG_ITEM_MSG);
        // Missing extras default to false and 0; id 0 leaves the EditText unconstrained and makes
        // isFit accept any text.
        isSubmit = intent.getBooleanExtra(TAG_ITEM_IS_SUBMIT, false);
        id = intent.getIntExtra(TAG_ITEM_ID, 0);
        status = intent.getIntExtra(TAG_STATUS, 0);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title);

        ImageButton ibtn = (ImageButton) findViewById(R.id.ibtn_left);
        ibtn.setOnClickListener(this);
        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setOnClickListener(this);
        if (isSubmit) {
            tvRight.setText(R.string.submit);
        } else {
            tvRight.setText(R.string.save);
        }
        TextView tvItem = (TextView) findViewById(R.id.tv_item);
        tvItem.setText(name);

        tvClear = (TextView) findViewById(R.id.tv_clear);
        tvClear.setOnClickListener(this);
        initDrawable();

        et = (EditText) findViewById(R.id.et_edit);
        // The listener is attached before setText(msg), so the prefilled value passes through
        // afterTextChanged and tvClear shows at once whether it is valid.
        initEditTextStatus(id);
        et.addTextChangedListener(this);
        et.setText(msg);

    }

    /**
     * Nickname gets a 12-character limit, matching isFit's upper bound. Phone gets the phone
     * keypad and an 11-character limit, the exact length isFit requires. Email gets only a hint.
     */
    private void initEditTextStatus(int id) {
        switch (id) {
            case EDITID_NICKNAME:
                et.setHint(R.string.hint_nickname);
                InputFilter[] filters = new InputFilter[1];
                filters[0] = new InputFilter.LengthFilter(12);
                et.setFilters(filters);
                break;
            case EDITID_EMAIL:
                et.setHint(R.string.hint_email);
                break;
            case EDITID_PHONE:
                et.setHint(R.string.hint_phone);
                et.setInputType(InputType.TYPE_CLASS_PHONE);
                InputFilter[] filters1 = new InputFilter[1];
                filters1[0] = new InputFilter.LengthFilter(11);
                et.setFilters(filters1);
                break;
            default:
                break;
        }
    }

    /**
     * Uses each drawable's minimum size as its bounds so setCompoundDrawables can draw it.
     * setUpViews calls this before the EditText gets text, so the icons exist before the first
     * setInputStatus.
     */
    private void initDrawable() {
        drawableDelRed = res.getDrawable(R.drawable.icon_delete_red);
        drawableDelGrey = res.getDrawable(R.drawable.icon_delete_gray);
        drawableDelRed.setBounds(0, 0, drawableDelRed.getMinimumWidth(), drawableDelRed.getMinimumHeight());
        drawableDelGrey.setBounds(0, 0, drawableDelGrey.getMinimumWidth(), drawableDelGrey.getMinimumHeight());
    }

    /**
     * Called from onDestroy; detaching the callbacks stops the drawables from holding a reference
     * back to a view of this activity.
     */
    private void clearDrawables() {
        if (drawableDelRed != null) {
            drawableDelRed.setCallback(null);
            drawableDelRed = null;
        }
        if (drawableDelGrey != null) {
            drawableDelGrey.setCallback(null);
            drawableDelGrey = null;
        }
    }

    /**
     * Creates the dialog on first use and reuses the same instance for later submits.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearDrawables();
    }

    /**
     * Validates in typing mode (isFit with false), so incomplete values are not flagged. For
     * phone, "138" has length 3, not 11, so it counts as fit and the grey icon stays.
     * "23800000000" has length 11 but does not start with 1, so the tag becomes 1 and the red icon
     * and error text appear.
     */
    private void setInputStatus(String input) {
        boolean ok = isFit(input, false);

        if (ok) {
            if (tvClear.getTag() != null) {
                tvClear.setText("");
                tvClear.setTag(null);
                tvClear.setCompoundDrawables(null, null, drawableDelGrey, null);
            }
        } else if (tvClear.getTag() == null) {
            tvClear.setTag(1);
            tvClear.setText(R.string.error_input);
            tvClear.setCompoundDrawables(null, null, drawableDelRed, null);
        }
        // Shown in both states because afterTextChanged calls this only for non-empty text and
        // hides tvClear itself when the text is empty.
        tvClear.setVisibility(View.VISIBLE);
    }

    /**
     * Returns whether input meets the rule for id. With isOnSubmitClick false, values whose length
     * falls outside the checked range count as fit, so only complete-looking input is judged while
     * typing; with true they fail. Nickname needs length 1–12 and Util.isNickName. For email,
     * empty input is accepted in both modes, more than 6 characters must pass Util.isEmail, and
     * 1–6 characters fail only on submit. Phone needs exactly 11 characters starting with 1.
     */
    private boolean isFit(String input, boolean isOnSubmitClick) {
        boolean fit = false;
        switch (id) {
            case EDITID_NICKNAME:
                if (input.length() >= 1 && input.length() <= 12) {
                    fit = Util.isNickName(input);
                } else if (!isOnSubmitClick) {
                    fit = true;
                }
                break;
            case EDITID_EMAIL:
                if (TextUtils.isEmpty(input)) {
                    fit = TextUtils.isEmpty(input);
                } else if (input.length() > 6) {
                    fit = Util.isEmail(input);
                } else if (!isOnSubmitClick) {
                    fit = true;
                }
                break;
            case EDITID_PHONE:
                if (input.length() == 11) {
                    fit = input.startsWith("1");
                } else if (!isOnSubmitClick) {
                    fit = true;
                }
                break;
            default:
                fit = true;
                break;
        }
        return fit;
    }

    /**
     * Validates in submit mode first; an invalid value shows a toast and leaves the screen open.
     * When submitting, email and nickname go to the general update for status 0 and to the
     * designer email or account-name update for status 1. Phone goes to doUpdateByDesigner
     * whatever the status. Without submit, the keyboard is hidden and the value is returned
     * directly.
     */
    private void doJudge() {
        editMSG = et.getText().toString();
        if (!isFit(editMSG, true)) {
            ToastUtil.showToast(this, R.string.error_input_hint);
            return;
        }

        if (isSubmit) {
            if (id == EDITID_EMAIL || id == EDITID_NICKNAME) {
                if (status == 0) {
                    doUpdateByGeneral();
                } else if (status == 1) {
                    if (id == EDITID_EMAIL) {
                        doUpdateEmailOfDesigner();
                    } else if (id == EDITID_NICKNAME) {
                        doUpdateAccountNameOfDesigner();
                    }
                }
            } else if (id == EDITID_PHONE) {
                doUpdateByDesigner();
            }
        } else {
            Util.hideSoftInput(et);
            setBack();
        }
    }

    /**
     * Sends a single name/value pair whose name, mail or nickname, follows id. The user_id comes
     * from Param's field initializer.
     */
    private void doUpdateByGeneral() {
        showProgress();
        Param param = new Param();
        switch (id) {
            case EDITID_EMAIL:
                param.param_name = "mail";
                break;
            case EDITID_NICKNAME:
                param.param_name = "nickname";
                break;
        }
        param.param_value = et.getText().toString();

        RequestUtil.updateInfo(param, new CallBack() {
            @Override
            public void onSuccess(Object object) {
                dismissProgress();
                mToast.setText(res.getString(R.string.submit_success));
                if (id == EDITID_NICKNAME) {
                    track.trackUserAction("Set_NickName", ObjectInfo.create(app).putAction("设置昵称"));
                }
                setBack();
            }

            @Override
            public void onFailed(Object object) {
                dismissProgress();
                mToast.setText(res.getString(R.string.submit_failed));

            }
        });
    }

    /**
     * Designer form of the nickname edit: the text goes into account_name of a
     * VertifyModel.Designer tagged with the current user's user_id and is sent through
     * updateDesigner.
     */
    private void doUpdateAccountNameOfDesigner() {
        showProgress();
        VertifyModel vertifyModel = new VertifyModel();
        vertifyModel.designer = new VertifyModel.Designer();
        vertifyModel.designer.account_name = et.getText().toString();
        vertifyModel.designer.user_id = app.getUserInfo().user_id;
        RequestUtil.updateDesigner(vertifyModel, new CallBack() {
            @Override
            public void onSuccess(Object object) {
                dismissProgress();
                mToast.setText(res.getString(R.string.submit_success));
                track.trackUserAction("Set_NickName", ObjectInfo.create(app).putAction("设置昵称"));
                setBack();
            }

            @Override
            public void onFailed(Object object) {
                dismissProgress();
                mToast.setText(res.getString(R.string.submit_failed));
            }
        });
    }

    /**
     * Same request shape as the account-name update, but fills email; success logs the
     * designer-info event instead of the nickname event.
     */
    private void doUpdateEmailOfDesigner() {
        showProgress();
        VertifyModel vertifyModel = new VertifyModel();
        vertifyModel.designer = new VertifyModel.Designer();
        vertifyModel.designer.email = et.getText().toString();
        vertifyModel.designer.user_id = app.getUserInfo().user_id;
        RequestUtil.updateDesigner(vertifyModel, new CallBack() {
            @Override
            public void onSuccess(Object object) {
                dismissProgress();
                mToast.setText(res.getString(R.string.submit_success));
                track.trackUserAction("Set_DesignerInfo", ObjectInfo.create(app).putAction("完善个人信息"));
                setBack();
            }

            @Override
            public void onFailed(Object object) {
                dismissProgress();
                mToast.setText(res.getString(R.string.submit_failed));
            }
        });
    }

    /**
     * Sends editMSG as phone. doJudge reaches this for the phone field whenever submitting,
     * whatever the status value.
     */
    private void doUpdateByDesigner() {
        showProgress();
        VertifyModel vertifyModel = new VertifyModel();
        vertifyModel.designer = new VertifyModel.Designer();
        vertifyModel.designer.phone = editMSG;
        vertifyModel.designer.user_id = app.getUserInfo().user_id;
        RequestUtil.updateDesigner(vertifyModel, new CallBack() {
            @Override
            public void onSuccess(Object object) {
                dismissProgress();
                mToast.setText(res.getString(R.string.submit_success));
                track.trackUserAction("Set_DesignerInfo", ObjectInfo.create(app).putAction("完善个人信息"));
                setBack();
            }

            @Override
            public void onFailed(Object object) {
                dismissProgress();
                mToast.setText(res.getString(R.string.submit_failed));
            }
        });
    }

    /**
     * Returns editMSG under the key editMSG with RESULT_OK and closes the screen; both the save
     * path and every successful submit end here.
     */
    private void setBack() {
        Intent intent = new Intent();
        intent.putExtra("editMSG", editMSG);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_left :
                finish();
                break;
            case R.id.tv_right :
                doJudge();
                break;
            case R.id.tv_clear :
                et.setText("");
                tvClear.setTag(null);
                tvClear.setText("");
                tvClear.setCompoundDrawables(null, null, drawableDelGrey, null);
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
        if (s.length() > 0) {
            setInputStatus(s.toString());

        } else {
            tvClear.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Request body for updateInfo. It is a non-static inner class, so its user_id initializer can
     * read the activity's app field when it is constructed.
     */
    public class Param {
        public String user_id = app.getUserInfo().user_id;
        public String param_name;
        public String param_value;
    }
}

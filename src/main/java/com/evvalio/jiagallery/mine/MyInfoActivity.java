/*
 * Shows and edits the signed-in account's profile in one of two modes, picked by the "status"
 * intent extra: 0 for a general user (avatar, nickname, email, password and logout rows) and 1 for
 * a designer (adds idea, introduction, phone, city and a preview button). onCreate reads the
 * cached UserInfo and wires the rows in initViews. initInfo then fills the rows either straight
 * from that cache or from a designer record fetched over the network. Each row click opens an
 * editor or picker under its own request code, and onActivityResult sends the returned value back
 * to the matching row. An avatar change runs as a chain of pick, clip, upload and profile update,
 * with one shared progress dialog left open across the async steps.
 */
package com.evvalio.jiagallery.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavex.android.guide.Guide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.segment.analytics.ObjectInfo;
import com.evvalio.jiagallery.BaseActivity;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.designcase.DesignerDetailActivity;
import com.evvalio.jiagallery.model.ImageModelResult;
import com.evvalio.jiagallery.model.UserInfo;
import com.evvalio.jiagallery.model.VertifyModel;
import com.evvalio.jiagallery.network.CallBack;
import com.evvalio.jiagallery.network.RequestUtil;
import com.evvalio.jiagallery.other.CitySelectedActivity;
import com.evvalio.jiagallery.utils.ToastUtil;
import com.evvalio.jiagallery.utils.Util;
import com.evvalio.jiagallery.widget.BottomDialog;
import com.evvalio.jiagallery.widget.ProgressDialog;
import com.evvalio.jiagallery.widget.pull.PullToRefreshScrollView;

/**
 * 个人资料
 */

public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the screens started for a result, either directly or through the Util
     * helpers; onActivityResult switches on them, so each value must stay distinct.
     */
    private final static int REQUESTCODE_NICKNAME = 14;
    private final static int REQUESTCODE_AVATAR = 12;
    private final static int REQUESTCODE_SEL_INTRO = 17;
    private final static int REQUESTCODE_DESIGN_MIND = 16;
    private final static int REQUESTCODE_CONTACT = 18;
    private final static int REQUESTCODE_CITY_SELECT = 21;
    private final static int REQUESTCODE_EMAIL = 20;
    private final static int REQUESTCODE_CLIP_IMAGE = 19;

    private ImageView ivAvatar;
    private View rl_nickname;
    private View rl_city;
    private View rl_idea;
    private View rl_intro;
    private View rl_tel;
    /**
     * Divider views that sit under the designer-only rows; they are hidden together with those
     * rows in general-user mode.
     */
    private View v_idea, v_intro, v_tel, v_city;

    private TextView tv_add_tel, tv_add_email;
    private TextView tv_content_tel, tv_content_email;
    private ImageView iv_arrow_tel, iv_arrow_email;
    /**
     * Mode taken from the "status" extra, 0 when the extra is missing. Only 0 and 1 fill the rows
     * or choose an upload path; any other value leaves the rows at their layout defaults.
     */
    private int status;
    /**
     * Remote URL of the uploaded avatar, taken from the first entry of the upload result.
     */
    protected String avatarLink;
    /**
     * Set only when getDesigner succeeds and null until then, which is why the preview click
     * checks it before use.
     */
    private VertifyModel.Designer designer;

    private UserInfo userInfo;
    private ProgressDialog mProgressDialog = null;
    /**
     * Local path of the clipped avatar file; set in onActivityResult and then read by
     * doUpdateAvatar.
     */
    private String avatar;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_myinfo);
        userInfo = app.getUserInfo();
        status = getIntent().getIntExtra("status", 0);
        initViews();
        // Guide receives the readable page name (flag 0), while track receives the page id (flag
        // 1).
        Guide.onPageStart(this,getPageId(0)); // 页面采集
        track.onPageCreate(getPageId(1));
    }

    /**
     * Flag 0 returns the readable name and any other flag returns the id. Statuses 0 and 1 both
     * map to the designer info page; any other status returns the error placeholder strings.
     */
    private String getPageId(int flag) {
        String pageName = "页面id获取错误";
        String pageId = "page id is error";
        switch (status) {
            case 0:// 普通用户
            case 1:// 设计师
                pageName = "设计师个人信息详情";
                pageId = "DesignerInfoPage";
                break;
        }
        return flag == 0 ? pageName : pageId;
    }

    @Override
    protected void onResume() {
        super.onResume();
        track.onPageCreate(getPageId(1));
    }


    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause(getPageId(1));
    }

    private void initViews() {
        View view = findViewById(R.id.ibtn_left);
        view.setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.tv_title);
        tv.setText(R.string.myinfo_designer);

        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.preview);
        tv_right.setOnClickListener(this);
        // set pulltorefresh to flase , no update and load more
        PullToRefreshScrollView mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.PullToRefreshScrollView);
        // Both refresh and load-more are turned off, so the scroll view acts as a plain scroll
        // container.
        mPullToRefreshScrollView.setRefreshEnable(false);
        mPullToRefreshScrollView.setLoadMoreEnable(false);
        ivAvatar = (ImageView) findViewById(R.id.iv_my_avatar);
        findViewById(R.id.item_avatar).setOnClickListener(this);


        rl_nickname = findViewById(R.id.item_nickname);
        rl_nickname.setOnClickListener(this);
        rl_idea = findViewById(R.id.item_idea);
        rl_idea.setOnClickListener(this);
        rl_intro = findViewById(R.id.item_introduction);
        rl_intro.setOnClickListener(this);
        rl_tel = findViewById(R.id.item_tel);
        rl_tel.setOnClickListener(this);
        rl_city = findViewById(R.id.item_city);
        rl_city.setOnClickListener(this);

        findViewById(R.id.item_email).setOnClickListener(this);

        findViewById(R.id.exit_login).setOnClickListener(this);

        findViewById(R.id.item_password).setOnClickListener(this);

        v_idea = findViewById(R.id.depart_idea);
        v_intro = findViewById(R.id.depart_introduction);
        v_tel = findViewById(R.id.depart_tel);
        v_city = findViewById(R.id.depart_city);
        // In general mode the title changes and preview becomes INVISIBLE, which keeps its space
        // in the title bar. The designer-only rows and their dividers become GONE, which collapses
        // them.
        if (status == 0) {
            tv.setText(R.string.myinfo_user);
            tv_right.setVisibility(View.INVISIBLE);
            rl_idea.setVisibility(View.GONE);
            v_idea.setVisibility(View.GONE);
            rl_intro.setVisibility(View.GONE);
            v_intro.setVisibility(View.GONE);
            rl_tel.setVisibility(View.GONE);
            v_tel.setVisibility(View.GONE);
            rl_city.setVisibility(View.GONE);
            v_city.setVisibility(View.GONE);
        }

        // initItems must run before initInfo, because initInfo writes into the tel and email views
        // that initItems looks up.
        initItems();
        initInfo();
    }

    private void initItems() {
        // The rows reuse one item layout with the same child ids, so each lookup is scoped to its
        // row view to reach that row's own label.
        TextView tv_item_name = (TextView) rl_nickname.findViewById(R.id.tv_item_name);
        tv_item_name.setText(R.string.my_nickname);
        tv_item_name = (TextView) rl_city.findViewById(R.id.tv_item_name);
        tv_item_name.setText(R.string.my_city);
        tv_item_name = (TextView) rl_idea.findViewById(R.id.tv_item_name);
        tv_item_name.setText(R.string.my_design_mind);
        tv_item_name = (TextView) rl_intro.findViewById(R.id.tv_item_name);
        tv_item_name.setText(R.string.my_introduce);

        tv_add_tel = (TextView) findViewById(R.id.tv_add_tel);
        tv_add_email = (TextView) findViewById(R.id.tv_add_email);
        tv_content_tel = (TextView) findViewById(R.id.tv_item_content_tel);
        tv_content_email = (TextView) findViewById(R.id.tv_item_content_email);
        iv_arrow_tel = (ImageView) findViewById(R.id.iv_arror_tel);
        iv_arrow_email = (ImageView) findViewById(R.id.iv_arror_email);

    }

    /**
     * For status 0 the rows are filled at once from the cache. For status 1 a progress dialog is
     * shown and the designer record is requested; on failure the dialog is only dismissed and the
     * rows keep their "add" prompts.
     */
    private void initInfo() {
        if (status == 0) {

            Log.d("initInfo", String.valueOf(userInfo.photo_url));
            ImageLoader.getInstance().displayImage(userInfo.photo_url, ivAvatar, app.getDefaultAddAvatarOptions());
            setTextViewSatus(rl_nickname, userInfo.nickname);
            // The email row switches from the add prompt to the content only when an address
            // exists; otherwise the layout's default prompt stays visible.
            if (Util.stringIsNotEmpty(userInfo.mail)) {
                tv_add_email.setVisibility(View.GONE);
                iv_arrow_email.setVisibility(View.VISIBLE);
                tv_content_email.setVisibility(View.VISIBLE);
                tv_content_email.setText(userInfo.mail);
            }
        } else if (status == 1) {
            showProgress();
            RequestUtil.getDesigner(userInfo.user_id, new CallBack() {
                @Override
                public void onSuccess(Object object) {
                    dismissProgress();
                    // The callback result is cast to Designer and kept in a field so the preview
                    // click can later read its user_id.
                    designer = (VertifyModel.Designer) object;
                    initDesignerInfo(designer);
                }

                @Override
                public void onFailed(Object object) {
                    dismissProgress();
                }
            });
        }
    }

    /**
     * Fills every designer row the same way. Empty fields leave their row untouched, because
     * setTextViewSatus returns early on null or empty text.
     */
    private void initDesignerInfo(VertifyModel.Designer designer) {
        ImageLoader.getInstance().displayImage(designer.photo, ivAvatar, app.getDefaultAddAvatarOptions());
        setTextViewSatus(rl_nickname, designer.account_name);
        setTextViewSatus(rl_idea, designer.design_concept);
        setTextViewSatus(rl_intro, designer.description);
        setTextViewSatus(rl_city, designer.city);
        if (Util.stringIsNotEmpty(designer.email)) {
            tv_add_email.setVisibility(View.GONE);
            iv_arrow_email.setVisibility(View.VISIBLE);
            tv_content_email.setVisibility(View.VISIBLE);
            tv_content_email.setText(designer.email);
        }
        if (Util.stringIsNotEmpty(designer.phone)) {
            tv_add_tel.setVisibility(View.GONE);
            iv_arrow_tel.setVisibility(View.VISIBLE);
            tv_content_tel.setVisibility(View.VISIBLE);
            tv_content_tel.setText(designer.phone);
        }
    }

    @Override
    public void onClick(View v) {
        final TextView tvContent;
        switch (v.getId()) {
            case R.id.ibtn_left:
                finish();
                break;
            case R.id.item_avatar:
                // The picked image comes back in onActivityResult as the "url" extra under
                // REQUESTCODE_AVATAR.
                Util.pickPhotos(this, REQUESTCODE_AVATAR, -1, 1);
                // 点击设置头像入口
                track.trackButton("my_avatar"); // 采集点击
                break;
            case R.id.item_nickname:
                // The row's current text is passed to the editor as its starting value; it is
                // empty if the row was never filled.
                tvContent = (TextView) rl_nickname.findViewById(R.id.tv_item_content);
                // status is passed along, so the editor receives the same mode this page runs in.
                Util.editMainMsg(this, REQUESTCODE_NICKNAME, res.getString(R.string.my_nickname), res.getString(R.string.nickname), EditMainMsgActivity.EDITID_NICKNAME, tvContent.getText().toString(), status, true);
                track.trackButton("my_nickname"); // 采集点击
                break;
            case R.id.item_idea:
                tvContent = (TextView) rl_idea.findViewById(R.id.tv_item_content);
                Util.editMinorMsg(this, REQUESTCODE_DESIGN_MIND, tvContent.getText().toString(), EditMinorMsgActivity.EDIT_DESIGN_MIND, true);
                track.trackButton("design_idea"); // 采集点击
                break;
            case R.id.item_introduction:
                tvContent = (TextView) rl_intro.findViewById(R.id.tv_item_content);
                Util.editMinorMsg(this, REQUESTCODE_SEL_INTRO, tvContent.getText().toString(), EditMinorMsgActivity.EDIT_INTRODUCE, true);
                track.trackButton("self_introduction"); // 采集点击
                break;
            case R.id.item_tel:
                // The tel and email rows use their own content ids instead of the shared
                // tv_item_content child.
                tvContent = (TextView) findViewById(R.id.tv_item_content_tel);
                Util.editMainMsg(this, REQUESTCODE_CONTACT, res.getString(R.string.my_contact), res.getString(R.string.contact), EditMainMsgActivity.EDITID_PHONE, tvContent.getText().toString(), status, true);
                track.trackButton("my_contact"); // 采集点击
                break;
            case R.id.item_city:
                // The chosen city comes back under REQUESTCODE_CITY_SELECT, where it is shown and
                // also sent to the server.
                Intent mIntent = new Intent(MyInfoActivity.this, CitySelectedActivity.class);
                startActivityForResult(mIntent, REQUESTCODE_CITY_SELECT);
                track.trackButton("my_city"); // 采集点击
                break;
            case R.id.item_email:
                tvContent = (TextView) findViewById(R.id.tv_item_content_email);
                Util.editMainMsg(this, REQUESTCODE_EMAIL, res.getString(R.string.my_email), res.getString(R.string.my_email), EditMainMsgActivity.EDITID_EMAIL, tvContent.getText().toString(), status, true);
                track.trackButton("my_email"); // 采集点击
                break;
            case R.id.item_password:
                Intent intent = new Intent(MyInfoActivity.this, MyUpdatePasswordActivity.class);
                startActivity(intent);
                track.trackButton("password_manager"); // 采集点击
                break;
            case R.id.exit_login:
                // On confirm, the in-memory login state is cleared and the LOADJS action is
                // broadcast before the page closes. The cached user's designer sub-object must be
                // non-null at this point, because its fields are reset directly.
                createBottomDialog(this, R.string.confirm, R.string.cancel, new ShowDialogListener() {
                    @Override
                    public void setPositiveAction(String name) {
                        app.clearUserId();
                        app.getUserInfo().user_id = null;
                        app.getUserInfo().photo_url = null;
                        app.getUserInfo().identity = "0";
                        app.getUserInfo().designer.photo = null;
                        app.getUserInfo().designer.account_name = null;
                        sendBroadcast(new Intent("com.evvalio.jiagallery.action.LOADJS"));
                        finish();
                        track.trackButton("exit_login");
                    }
                }, "确认退出账户？", true);


                break;
            case R.id.tv_right:
                // designer is still null if the fetch has not finished or has failed; the click is
                // tracked in either case.
                if (designer != null) {
                    Intent it = new Intent(MyInfoActivity.this, DesignerDetailActivity.class);
                    // The path is built from the designer's user id; for example, a user id of
                    // "42" gives "/designer/42".
                    it.putExtra("path", "/designer/" + designer.user_id);
                    it.putExtra("userId", app.getUserInfo().user_id);
                    it.putExtra("returnUrl", "activity_finish");
                    startActivity(it);
                }
                track.trackButton("preview_card"); // 采集点击
                break;
            default:
                break;
        }
    }


    ///////设计师添加处理////////
    private void doUpdateByDesigner(String city, final String photo) {
        VertifyModel vertifyModel = new VertifyModel();
        vertifyModel.designer = new VertifyModel.Designer();
        if (city != null) {
            vertifyModel.designer.city = city;
        } else if (photo != null) {
            vertifyModel.designer.photo = photo;
        }
        // The user id always comes from the cached user, so the update targets the signed-in
        // account's record.
        vertifyModel.designer.user_id = app.getUserInfo().user_id;
        RequestUtil.updateDesigner(vertifyModel, new CallBack() {
            @Override
            public void onSuccess(Object object) {
                dismissProgress();
                if (photo != null) {
                    ToastUtil.showToast(MyInfoActivity.this, "头像上传成功");
                    track.trackUserAction("Post_Photo", ObjectInfo.create(app).putValue("action", "上传头像")); // 设置头像提交
                }

            }

            @Override
            public void onFailed(Object object) {
                dismissProgress();
                if (photo != null) {
                    ToastUtil.showToast(MyInfoActivity.this, "头像上传失败");
                }
            }
        });
    }
    ///////设计师添加处理//////end//

    ///////普通用户添加处理///////////////////////////////
    public class Param {
        public String user_id = app.getUserInfo().user_id;
        public String param_name;
        public String param_value;
    }

    /////end/////////////////////////////

    private void setTextViewSatus(View rl, String str) {
        if (str == null || str.length() == 0) {
            return;
        }
        TextView tv_item_content = (TextView) rl.findViewById(R.id.tv_item_content);
        tv_item_content.setVisibility(View.VISIBLE);
        tv_item_content.setText(str);
        rl.findViewById(R.id.tv_add).setVisibility(View.GONE);
        rl.findViewById(R.id.iv_arror).setVisibility(View.VISIBLE);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored. For RESULT_OK, data is used without a null check in every
        // case.
        if (resultCode == RESULT_OK) {
            String headAvatar;
            switch (requestCode) {
                case REQUESTCODE_AVATAR:
                    // The picked path goes to the clipping screen, whose result returns under
                    // REQUESTCODE_CLIP_IMAGE.
                    headAvatar = data.getStringExtra("url");
                    if (headAvatar != null) {
                        Intent intent = new Intent(MyInfoActivity.this, ClipRoundImageActivity.class);
                        intent.putExtra("imagePath", headAvatar);
                        startActivityForResult(intent, REQUESTCODE_CLIP_IMAGE);
                    }
                    break;
                // Nickname, introduction and idea results only update the displayed row here; no
                // request is sent from this class.
                case REQUESTCODE_NICKNAME:
                    setTextViewSatus(rl_nickname, data.getStringExtra("editMSG"));
                    break;
                case REQUESTCODE_SEL_INTRO:
                    setTextViewSatus(rl_intro, data.getStringExtra("editMSG"));
                    break;
                case REQUESTCODE_DESIGN_MIND:
                    setTextViewSatus(rl_idea, data.getStringExtra("editMSG"));
                    break;
                case REQUESTCODE_CONTACT:
                    // An empty contact result keeps whatever phone number is already shown.
                    if (Util.stringIsNotEmpty(data.getStringExtra("editMSG"))) {
                        tv_add_tel.setVisibility(View.GONE);
                        iv_arrow_tel.setVisibility(View.VISIBLE);
                        tv_content_tel.setVisibility(View.VISIBLE);
                        tv_content_tel.setText(data.getStringExtra("editMSG"));
                    }
                    break;
                case REQUESTCODE_EMAIL:
                    // Unlike the other rows, email can go back to the add prompt when the result
                    // is empty. The text is set in both branches, so an empty result also clears
                    // the old address.
                    if (Util.stringIsNotEmpty(data.getStringExtra("editMSG"))) {
                        tv_add_email.setVisibility(View.GONE);
                        iv_arrow_email.setVisibility(View.VISIBLE);
                        tv_content_email.setVisibility(View.VISIBLE);
                    } else {
                        tv_add_email.setVisibility(View.VISIBLE);
                        iv_arrow_email.setVisibility(View.GONE);
                        tv_content_email.setVisibility(View.GONE);
                    }
                    tv_content_email.setText(data.getStringExtra("editMSG"));
                    break;
                case REQUESTCODE_CLIP_IMAGE:
                    avatar = data.getStringExtra("avatarPath");
                    if (avatar != null) {
                        ImageLoader.getInstance().displayImage("file://" + avatar, ivAvatar, app.getDefaultAddAvatarOptions());
                        doUpdateAvatar();
                    }
                    break;
                case REQUESTCODE_CITY_SELECT:
                    String city = data.getStringExtra("city");
                    if (city != null) {
                        setTextViewSatus(rl_city, city);
                        // The city is shown before the update request returns, and a failed update
                        // does not revert it.
                        doUpdateByDesigner(city, null);
                    }
                    break;
            }
        }
    }

    /**
     * When isFirst is false, only the negative button is added. The negative button always calls
     * setOnCancelAction on the listener.
     */
    public void createBottomDialog(Activity activity, int positiveTextId, int negativeTextId, final ShowDialogListener dialogListener, String message, boolean isFirst) {

        BottomDialog.Builder builder = new BottomDialog.Builder(activity);
        builder.setMessage(message);

        if (isFirst) {
            builder.setPositiveButton(positiveTextId,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialogListener.setPositiveAction("");
                        }
                    });
        }
        builder.setNegativeButton(negativeTextId,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialogListener.setOnCancelAction("");
                    }
                });
        BottomDialog dialog = builder.create();
        // Touches outside the dialog do not dismiss it, so the user must pick a button.
        dialog.setCanceledOnTouchOutside(false);
        setDialogBottomParam(activity, dialog);
        dialog.show();
    }

    /**
     * Stretches the dialog window to the display's full width and pins it to the bottom edge.
     */
    public void setDialogBottomParam(Activity activity, Dialog dialog) {
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();  //为获取屏幕宽
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        params.width = display.getWidth();
        params.gravity = Gravity.BOTTOM;   //设置位置在最底部
        dialog.getWindow().setAttributes(params);     //设置生效
    }

    /**
     * Created on first use and then reused, so the chained async steps show and dismiss the same
     * dialog instance.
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
     * The progress dialog stays open through the upload and the profile update that follows. It is
     * dismissed by whichever callback finishes the chain, and only the first uploaded file's URL
     * is used.
     */
    private void doUpdateAvatar() {
        showProgress();
        upLoadImage(avatar, new CallBack() {
            @Override
            public void onSuccess(Object object) {
                ImageModelResult result = (ImageModelResult) object;
                if (result != null && result.result != null && result.result.size() > 0) {
                    avatarLink = result.result.get(0).fileUrl;
                    // The mode decides which update follows: a name/value update for a general
                    // user, or a designer record update for a designer.
                    if (status == 0) {
                        doUpdateByGeneral(avatarLink);
                    } else if (status == 1) {
                        doUpdateByDesigner(null, avatarLink);
                    }
                } else {
                    dismissProgress();
                    ToastUtil.showToast(MyInfoActivity.this, R.string.update_image_error);
                }
            }

            @Override
            public void onFailed(Object object) {
                dismissProgress();
                ToastUtil.showToast(MyInfoActivity.this, R.string.update_image_error);
            }
        });
    }

    /**
     * Sends one name/value pair that sets "photo_url" to the new link, for the user id captured in
     * Param.
     */
    private void doUpdateByGeneral(String avatarLink) {
        Param param = new Param();
        param.param_name = "photo_url";
        param.param_value = avatarLink;
        RequestUtil.updateInfo(param, new CallBack() {
            @Override
            public void onSuccess(Object object) {
                dismissProgress();
                ToastUtil.showToast(MyInfoActivity.this, "头像上传成功");
                track.trackUserAction("Post_Photo", ObjectInfo.create(app).putAction("上传头像")); // 设置头像提交
            }

            @Override
            public void onFailed(Object object) {
                dismissProgress();
                ToastUtil.showToast(MyInfoActivity.this, "头像上传失败");
            }
        });
    }

    /**
     * Forwards to RequestUtil; the callback receives the upload result that doUpdateAvatar casts
     * to ImageModelResult.
     */
    private void upLoadImage(String imagePath, CallBack callback) {
        RequestUtil.uploadImage(imagePath, callback);
    }
}

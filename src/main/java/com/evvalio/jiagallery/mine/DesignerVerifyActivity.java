/*
 * Runs the form a user fills in to apply as a designer: an avatar, one to three identification
 * photos, nickname, city, design concept, self-introduction and contact. Each row opens an editor,
 * picker or city screen for a result, and onActivityResult writes the returned value into that
 * row's content TextView, which doubles as the form's storage. On submit, judgeStatus validates
 * the rows and copies their text into fields. A callback chain then runs: compress photos, upload
 * a newly clipped avatar, upload the ID photos, send the verification model, mark the user as a
 * designer, and finish. The shared idpicPhotoList backs the photo grid, and a null entry in it
 * stands for the "+" add tile. One progress dialog spans the whole chain and is dismissed on any
 * failure or on final success.
 */
package com.evvalio.jiagallery.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavex.android.guide.Guide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.segment.analytics.ObjectInfo;
import com.evvalio.jiagallery.BaseActivity;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.login.ProtocolActivity;
import com.evvalio.jiagallery.model.ImageModelResult;
import com.evvalio.jiagallery.model.VertifyModel;
import com.evvalio.jiagallery.network.CallBack;
import com.evvalio.jiagallery.network.Design2UserModel;
import com.evvalio.jiagallery.network.RequestUtil;
import com.evvalio.jiagallery.other.CitySelectedActivity;
import com.evvalio.jiagallery.utils.FileUtils;
import com.evvalio.jiagallery.utils.ToastUtil;
import com.evvalio.jiagallery.utils.Util;
import com.evvalio.jiagallery.widget.ProgressDialog;
import com.evvalio.jiagallery.widget.pull.PullToRefreshScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DesignerVerifyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each code tags a startActivityForResult call, so onActivityResult can tell which row or
     * picker is returning.
     */
    private final static int REQUESTCODE_AVATAR = 12;
    private final static int REQUESTCODE_IDPIC = 13;
    private final static int REQUESTCODE_NICKNAME = 14;
    private final static int REQUESTCODE_DESIGN_MIND = 16;
    private final static int REQUESTCODE_SEL_INTRO = 17;
    private final static int REQUESTCODE_CONTACT = 18;
    private final static int REQUESTCODE_CLIP_IMAGE = 19;
    private final static int REQUESTCODE_CITY_CHECKED = 20;

    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private ProgressDialog mProgressDialog = null;
    private CheckBox cb;

    private RelativeLayout rlNickName;

    private RelativeLayout rlAvatar;
    /**
     * Local path of the clipped avatar image. It is set only by the crop result and uploaded only
     * if present.
     */
    private String avatar;
    /**
     * Remote avatar URL. It starts as the "avatar" intent extra and is replaced by the upload
     * result when a new avatar was clipped, then sent as the designer photo.
     */
    private String avatarLink;

    private GridView mGridView;
    private PhotoAdapter mPhotoAdapter;
    /**
     * Local paths of the chosen ID photos, plus at most one trailing null that the grid draws as
     * the add tile. Three real photos means no null.
     */
    private ArrayList<String> idpicPhotoList = new ArrayList<String>();
    /**
     * Remote URLs of the uploaded ID photos, in the order the upload response returns them.
     */
    private ArrayList<String> idpics = new ArrayList<String>();
    /**
     * Compressed ID photo files, rebuilt from the compressor output before each upload.
     */
    ArrayList<File> idpicsFileList = new ArrayList<File>();
    private String nickname;

    private RelativeLayout rlCity;
    private String city;

    private RelativeLayout rlDesignMind;
    private String designConcept;

    private RelativeLayout rlSelfIntroduce;
    private String description;

    private RelativeLayout rlContact;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_designer_verify);
        setUpViews();
        Guide.onPageStart(this, "我要成为设计师");

        track.onPageCreate("BecomeDesignerPage");
    }

    @Override
    protected void onResume() {
        super.onResume();
        track.onPageLoaded("BecomeDesignerPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause("BecomeDesignerPage");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens are ignored, so the form keeps its previous values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_AVATAR:
                    // The picked avatar is not used directly. It is sent to the round-clip screen,
                    // whose result comes back under REQUESTCODE_CLIP_IMAGE.
                    String headAvatar = data.getStringExtra("url");
                    if (headAvatar != null) {
                        Intent intent = new Intent(this, ClipRoundImageActivity.class);
                        intent.putExtra("imagePath", headAvatar);
                        startActivityForResult(intent, REQUESTCODE_CLIP_IMAGE);
                    }
                    break;
                case REQUESTCODE_IDPIC:
                    List<String> list = (List<String>) data.getSerializableExtra("urlList");
                    String url = data.getStringExtra("url");
                    // The placeholder is taken out first so new photos land before it, then
                    // re-added if room remains. Example: [a, null] plus picked [b] becomes [a],
                    // then [a, b], then [a, b, null], since size 2 < 3.
                    if (idpicPhotoList.contains(null)) {
                        idpicPhotoList.remove(null);
                    }
                    if (list != null) {
                        idpicPhotoList.addAll(list);
                    } else if (url != null) {
                        idpicPhotoList.add(url);
                    }
                    // The three-photo cap is expressed by dropping the add tile once three real
                    // paths are present.
                    if (idpicPhotoList.size() < 3) {
                        idpicPhotoList.add(null);
                    }
                    mPhotoAdapter.notifyDataSetChanged();
                    break;
                case REQUESTCODE_NICKNAME:
                    // Editor screens return their text as "editMSG". setTextViewSatus ignores null
                    // or empty text, so the row keeps its old value.
                    String nickName = data.getStringExtra("editMSG");
                    setTextViewSatus(rlNickName, nickName);
                    break;
                case REQUESTCODE_DESIGN_MIND:
                    String designMInd = data.getStringExtra("editMSG");
                    setTextViewSatus(rlDesignMind, designMInd);
                    break;
                case REQUESTCODE_SEL_INTRO:
                    String selfIntro = data.getStringExtra("editMSG");
                    setTextViewSatus(rlSelfIntroduce, selfIntro);
                    break;
                case REQUESTCODE_CONTACT:
                    String contact = data.getStringExtra("editMSG");
                    setTextViewSatus(rlContact, contact);
                    break;
                case REQUESTCODE_CLIP_IMAGE:
                    avatar = data.getStringExtra("avatarPath");
                    if (avatar != null) {
                        mImageLoader.displayImage("file://" + avatar, (ImageView) rlAvatar.findViewById(R.id.iv_avatar),
                                app.getDefaultAddAvatarOptions());
                    }
                    break;
                case REQUESTCODE_CITY_CHECKED:
                    // This local shadows the city field, which judgeStatus fills later from the
                    // row's text.
                    String city = data.getStringExtra("city");
                    setTextViewSatus(rlCity, city);
                    break;
                default:
                    break;
            }
        }
    }

    private void setUpViews() {
        // An existing avatar URL from the caller. It satisfies the avatar check in judgeStatus
        // without the user picking a new one.
        avatarLink = getIntent().getStringExtra("avatar");
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.designer_vertify);
        TextView tv = (TextView) findViewById(R.id.tv_right);
        tv.setText(R.string.submit);
        tv.setOnClickListener(this);
        ImageButton ibtn = (ImageButton) findViewById(R.id.ibtn_left);
        ibtn.setOnClickListener(this);
        PullToRefreshScrollView mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.PullToRefreshScrollView);
        // Both pull gestures are off, so the view serves only as a scroll container.
        mPullToRefreshScrollView.setRefreshEnable(false);
        mPullToRefreshScrollView.setLoadMoreEnable(false);

        rlAvatar = (RelativeLayout) findViewById(R.id.rl_add_avatar);
        rlAvatar.setOnClickListener(this);

        if (Util.stringIsNotEmpty(avatarLink)) {
            ImageView iv = (ImageView) rlAvatar.findViewById(R.id.iv_avatar);
            mImageLoader.displayImage(avatarLink, iv, app.getDefaultAddAvatarOptions());
        }
        rlNickName = (RelativeLayout) findViewById(R.id.rl_nickname);
        rlNickName.setOnClickListener(this);
        // Pre-fills the nickname row with the logged-in user's current nickname.
        setTextViewSatus(rlNickName, app.getUserInfo().nickname);


        rlDesignMind = (RelativeLayout) findViewById(R.id.rl_design_mind);
        rlDesignMind.setOnClickListener(this);
        rlCity = (RelativeLayout) findViewById(R.id.rl_city);
        rlCity.setOnClickListener(this);
        rlSelfIntroduce = (RelativeLayout) findViewById(R.id.rl_selfintroduce);
        rlSelfIntroduce.setOnClickListener(this);
        rlContact = (RelativeLayout) findViewById(R.id.rl_contact);
        rlContact.setOnClickListener(this);

        // Must run after all row fields are assigned, because it looks up a label inside each row.
        initItems();
        cb = (CheckBox) findViewById(R.id.cb_rule);
        TextView tvRule = (TextView) findViewById(R.id.tv_rule);
        tvRule.setOnClickListener(this);

        // Added before the adapter is created, so the grid starts with a single add tile.
        idpicPhotoList.add(null);
        mGridView = (GridView) findViewById(R.id.gv);
        mPhotoAdapter = new PhotoAdapter();
        mGridView.setAdapter(mPhotoAdapter);
    }

    /**
     * Creates the dialog once and reuses it on later submits.
     */
    private void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(DesignerVerifyActivity.this);
        }
        mProgressDialog.show();
    }

    private void dismissProgress() {
        if (mProgressDialog != null)
            mProgressDialog.dissmiss();
    }

    /**
     * All rows share the child ids tv_item_name and tv_item_content, so each row's label is set
     * through its own layout.
     */
    private void initItems() {
        ((TextView) rlNickName.findViewById(R.id.tv_item_name)).setText(R.string.my_nickname);

        ((TextView) rlCity.findViewById(R.id.tv_item_name)).setText(R.string.my_city);

        ((TextView) rlDesignMind.findViewById(R.id.tv_item_name)).setText(R.string.my_design_mind);

        ((TextView) rlSelfIntroduce.findViewById(R.id.tv_item_name)).setText(R.string.my_introduce);

        ((TextView) rlContact.findViewById(R.id.tv_item_name)).setText(R.string.my_contact);
    }

    /**
     * Checks the agreement box, avatar, photos, nickname, city, design concept, introduction and
     * contact, in that order. It toasts the first failure and returns false. On the way it copies
     * row texts into the fields that doUpdateVertifyMessage sends, so it must run before doUpdate.
     */
    private boolean judgeStatus() {
        if (!cb.isChecked()) {
            ToastUtil.showToast(DesignerVerifyActivity.this, R.string.should_agree_for_be_a_designer);
        } else {

            if (!Util.stringIsNotEmpty(avatar) && !Util.stringIsNotEmpty(avatarLink)) {
                ToastUtil.showToast(DesignerVerifyActivity.this, R.string.not_null_avatar);
            } else {

                // Size >= 2 means at least one real photo, because the list holds at most one
                // null. [null] has size 1 and fails, [a, null] has size 2 and passes, and [a, b,
                // c] has size 3 and passes.
                if (idpicPhotoList != null && idpicPhotoList.size() >= 2) {
                    TextView tvNickName = (TextView) rlNickName.findViewById(R.id.tv_item_content);
                    nickname = tvNickName.getText().toString();
                    if (!Util.stringIsNotEmpty(nickname)) {
                        ToastUtil.showToast(DesignerVerifyActivity.this, R.string.not_null_nickname);
                    } else {

                        TextView tvCity = (TextView) rlCity.findViewById(R.id.tv_item_content);
                        city = tvCity.getText().toString();
                        if (!Util.stringIsNotEmpty(city)) {
                            ToastUtil.showToast(DesignerVerifyActivity.this, R.string.not_null_city);
                        } else {
                            TextView tvDesignMind = (TextView) rlDesignMind.findViewById(R.id.tv_item_content);
                            designConcept = tvDesignMind.getText().toString();
                            if (!Util.stringIsNotEmpty(designConcept)) {
                                ToastUtil.showToast(DesignerVerifyActivity.this, R.string.not_null_designmine);
                            } else {

                                TextView tvSelfIntroduce = (TextView) rlSelfIntroduce.findViewById(R.id.tv_item_content);
                                description = tvSelfIntroduce.getText().toString();
                                if (!Util.stringIsNotEmpty(description)) {
                                    ToastUtil.showToast(DesignerVerifyActivity.this, R.string.not_null_introduce);
                                } else {

                                    TextView tvContact = (TextView) rlContact.findViewById(R.id.tv_item_content);
                                    phone = tvContact.getText().toString();
                                    if (!Util.stringIsNotEmpty(phone)) {
                                        ToastUtil.showToast(DesignerVerifyActivity.this, R.string.not_null_phone);
                                    } else
                                        return true;
                                }
                            }

                        }
                    }
                } else
                    ToastUtil.showToast(DesignerVerifyActivity.this, R.string.not_null_designer_id);
            }
        }
        return false;
    }

    /**
     * First step of the submit chain. The dialog shown here stays up until a later step fails or
     * the final update succeeds.
     */
    private void doUpdate() {
        showProgress();
        ArrayList<String> urls = new ArrayList<String>();
        // Works on a copy, so removing the placeholder does not change the grid's list.
        urls.addAll(idpicPhotoList);
        if (urls.contains(null)) {
            // Only real paths go to the compressor. The null add tile is dropped.
            urls.remove(null);
        }

        FileUtils.compressPhotos(urls, new FileUtils.CompressPhotosIF() {
            @Override
            public void complete(List<String> urls) {
                // Cleared so files from an earlier submit attempt are not uploaded again.
                idpicsFileList.clear();
                if (urls != null) {
                    for (int i = 0; i < urls.size(); i++) {
                        idpicsFileList.add(new File(urls.get(i)));
                    }
                }
                // Continues only after compression, because the upload reads idpicsFileList.
                doUpdateAvatar();
            }

            @Override
            public void complete(String file) {

            }
        });
    }

    /**
     * Uploads the avatar only when a new one was clipped. Otherwise avatarLink from the intent is
     * kept and the chain goes straight to the ID photos.
     */
    private void doUpdateAvatar() {
        if (Util.stringIsNotEmpty(avatar)) {
            upLoadImage(avatar, new CallBack() {
                @Override
                public void onSuccess(Object object) {
                    ImageModelResult result = (ImageModelResult) object;
                    if (result != null && result.result != null && result.result.size() > 0) {
                        // The first returned file URL becomes the avatar link sent in the
                        // verification model.
                        avatarLink = result.result.get(0).fileUrl;
                        doUpdateIdpic();
                    } else {
                        dismissProgress();
                        ToastUtil.showToast(DesignerVerifyActivity.this, R.string.update_image_error);
                    }
                }

                @Override
                public void onFailed(Object object) {
                    dismissProgress();
                    ToastUtil.showToast(DesignerVerifyActivity.this, R.string.update_image_error);
                }
            });
        } else {
            doUpdateIdpic();
        }

    }

    private void doUpdateIdpic() {
        // Sends all compressed ID files in one request. Each result's fileUrl is collected in
        // response order.
        RequestUtil.uploadImage(idpicsFileList, new CallBack() {
            @Override
            public void onSuccess(Object object) {
                ImageModelResult result = (ImageModelResult) object;
                idpics.clear();
                if (result != null && result.result != null && result.result.size() > 0) {
                    for (int i = 0; i < result.result.size(); i++) {
                        idpics.add(result.result.get(i).fileUrl);
                    }
                    doUpdateVertifyMessage();
                } else {
                    dismissProgress();
                    ToastUtil.showToast(DesignerVerifyActivity.this, R.string.update_image_error);
                }
            }

            @Override
            public void onFailed(Object object) {
                dismissProgress();
                ToastUtil.showToast(DesignerVerifyActivity.this, R.string.update_image_error);
            }
        });
    }

    /**
     * Last step of the chain: sets the user's identity to "1". On success it clears temporary
     * image files, dismisses the dialog and closes the screen.
     */
    private void updateToUser() {
        Design2UserModel mDesign2UserModel = new Design2UserModel();
        mDesign2UserModel.user_info = new Design2UserModel.MSG();
        mDesign2UserModel.user_info.user_id = app.getUserInfo().user_id;
        mDesign2UserModel.user_info.identity = "1";
        RequestUtil.updateDesignermsgToUser(mDesign2UserModel, new CallBack() {
            @Override
            public void onSuccess(Object object) {
                FileUtils.clearTempImageFiles();
                dismissProgress();
                finish();
            }

            @Override
            public void onFailed(Object object) {
                dismissProgress();
                ToastUtil.showToast(DesignerVerifyActivity.this, R.string.not_null_network);
            }
        });
    }

    /**
     * Builds the request from the fields judgeStatus filled and from the uploaded URLs. user_name
     * is the account's stored nickname, while account_name is the nickname typed in the form.
     */
    private void doUpdateVertifyMessage() {
        VertifyModel vertifyModel = new VertifyModel();
        vertifyModel.designer = new VertifyModel.Designer();
        vertifyModel.designer.user_name = app.getUserInfo().nickname;
        vertifyModel.designer.account_name = nickname;
        vertifyModel.designer.description = description;
        vertifyModel.designer.design_concept = designConcept;
        vertifyModel.designer.phone = phone;
        vertifyModel.designer.city = city;
        vertifyModel.designer.photo = avatarLink;
        // The cases fall through with no breaks. Size 3 sets url3, url2 and url1, size 2 sets url2
        // and url1, and size 1 sets url1. Any other size, including 0, sets none.
        switch (idpics.size()) {

            case 3:
                vertifyModel.designer.identification_url3 = idpics.get(2);
            case 2:
                vertifyModel.designer.identification_url2 = idpics.get(1);
            case 1:
                vertifyModel.designer.identification_url1 = idpics.get(0);
            default:
                break;
        }
        vertifyModel.designer.user_id = app.getUserInfo().user_id;
        // On success the chain moves to updateToUser, which owns dismissing the dialog. The
        // tracking event is sent right after that call.
        RequestUtil.doDesignVertify(vertifyModel, new CallBack() {
            @Override
            public void onSuccess(Object object) {
                updateToUser();
                track.trackUserAction("Open_Designer_Card", ObjectInfo.create(app).putValue("action", "开启设计师名片"));
            }

            @Override
            public void onFailed(Object object) {
                dismissProgress();
                ToastUtil.showToast(DesignerVerifyActivity.this, R.string.not_null_network);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The title-bar back button, the submit text, each form row and the
        // rule link share this listener.
        switch (v.getId()) {
            case R.id.ibtn_left:
                finish();
                break;
            case R.id.tv_right:
                // The upload chain starts only if every check in judgeStatus passes.
                if (judgeStatus()) {
                    doUpdate();
                }
                break;
            case R.id.rl_add_avatar:
                // Requests a single photo for the avatar. The result is then routed through the
                // clip screen.
                Util.pickPhotos(this, REQUESTCODE_AVATAR, -1, 1);

                track.trackButton("set_avatar");

                break;
            case R.id.rl_nickname:
                // Passes the row's current text, so the editor opens with the existing value.
                Util.editMainMsg(this, REQUESTCODE_NICKNAME, res.getString(R.string.my_nickname), res.getString(R.string.nickname),
                        EditMainMsgActivity.EDITID_NICKNAME,
                        getCurrentMSG(rlNickName), 1, false);

                track.trackButton("set_nickname");

                break;
            case R.id.rl_city:
                // The city screen returns its choice as the "city" extra.
                Intent intent = new Intent(this, CitySelectedActivity.class);
                startActivityForResult(intent, REQUESTCODE_CITY_CHECKED);

                track.trackButton("set_city");

                break;
            case R.id.rl_design_mind:
                // Design concept and self-introduction use the minor editor with their own edit
                // ids. Both return text as "editMSG".
                Util.editMinorMsg(this, REQUESTCODE_DESIGN_MIND, getCurrentMSG(rlDesignMind), EditMinorMsgActivity.EDIT_DESIGN_MIND, false);

                track.trackButton("set_design_idea");

                break;
            case R.id.rl_selfintroduce:
                Util.editMinorMsg(this, REQUESTCODE_SEL_INTRO, getCurrentMSG(rlSelfIntroduce), EditMinorMsgActivity.EDIT_INTRODUCE, false);

                track.trackButton("set_self_introduction");

                break;
            case R.id.rl_contact:
                Util.editMainMsg(this, REQUESTCODE_CONTACT, res.getString(R.string.my_contact), res.getString(R.string.contact),
                        EditMainMsgActivity.EDITID_PHONE,
                        getCurrentMSG(rlContact), 1, false);

                track.trackButton("set_contact");

                break;
            case R.id.tv_rule:
                // Opens the protocol screen in its designer-rule mode. This is the agreement that
                // the checkbox in judgeStatus requires.
                Intent intent1 = new Intent(this, ProtocolActivity.class);
                intent1.putExtra("isDesignerRule", true);
                startActivity(intent1);

                track.trackButton("user_protocol");

                break;
            default:
                break;
        }

    }

    /**
     * Only non-empty content is applied. It fills and shows the content text, hides the "add" hint
     * and shows the arrow. Null or empty input leaves the row untouched.
     */
    private void setTextViewSatus(RelativeLayout rl, String content) {
        if (content != null && content.length() != 0) {
            TextView tv = (TextView) rl.findViewById(R.id.tv_item_content);
            tv.setVisibility(View.VISIBLE);
            tv.setText(content);
            rl.findViewById(R.id.tv_add).setVisibility(View.GONE);
            rl.findViewById(R.id.iv_arror).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the row's content text, which is an empty string for a row never filled.
     */
    private String getCurrentMSG(RelativeLayout rl) {
        TextView tv = (TextView) rl.findViewById(R.id.tv_item_content);
        return tv.getText().toString();
    }

    private void upLoadImage(String imagePath, CallBack callback) {
        RequestUtil.uploadImage(imagePath, callback);
    }

    private void pickPhotos() {
        // The placeholder is part of the size, so 4 - size equals the number of photos still
        // allowed. [null] gives 3, [a, null] gives 2, and [a, b, null] gives 1.
        int count = 4 - idpicPhotoList.size();
        Util.pickPhotos(this, REQUESTCODE_IDPIC, -1, count);
    }

    /**
     * Grid adapter over idpicPhotoList. It draws each path as a deletable thumbnail and the null
     * entry as the add tile.
     */
    private class PhotoAdapter extends BaseAdapter implements View.OnClickListener {
        private ImageLoader mImageLoader = ImageLoader.getInstance();
        private int width = 0;

        public PhotoAdapter() {
            // Cell side is the device width minus the padding dimension, divided by 5. Cells are
            // drawn square at that size.
            width = (int) (Util.getDeviceWidth(getApplicationContext()) - res.getDimension(R.dimen.padding_50)) / 5;
        }

        @Override
        public int getCount() {
            return idpicPhotoList.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are not looked up through the adapter. Clicks read the position from the view
            // tags set in getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_image_with_del, null);
                mViewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
                mViewHolder.iv.setOnClickListener(this);
                mViewHolder.ivDel = (ImageView) convertView.findViewById(R.id.iv_del);
                mViewHolder.ivDel.setOnClickListener(this);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // Tags are reset on every bind, because a recycled view may now show a different
            // position.
            mViewHolder.iv.setTag(position);
            mViewHolder.ivDel.setTag(position);

            Util.resetViewSize(mViewHolder.iv, width, width);

            String url = idpicPhotoList.get(position);
            // A real path shows a cropped thumbnail with its delete icon. The null placeholder
            // shows the default add image stretched to fit, with no delete icon.
            if (url != null) {
                mViewHolder.ivDel.setVisibility(View.VISIBLE);
                mViewHolder.iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImageLoader.displayImage("file://" + url, mViewHolder.iv, app.getDefaultLoadImageOptions());
            } else {
                mViewHolder.ivDel.setVisibility(View.GONE);
                mViewHolder.iv.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageLoader.displayImage("drawable://" + R.drawable.image_empty_default, mViewHolder.iv, app.getDefaultAddImageOptions());
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView iv;
            ImageView ivDel;
        }

        @Override
        public void onClick(View v) {
            // Views without a position tag are ignored.
            if (v.getTag() != null) {
                int position = (Integer) v.getTag();

                switch (v.getId()) {
                    case R.id.iv:
                        // Only the add tile opens the picker. Tapping a real thumbnail does
                        // nothing.
                        if (idpicPhotoList.get(position) == null) {
                            pickPhotos();
                        }
                        break;
                    case R.id.iv_del:
                        // Guards against a stale tag pointing past the end after an earlier
                        // removal.
                        if (position < idpicPhotoList.size()) {
                            idpicPhotoList.remove(position);
                            // After deleting from a full list of three there is no placeholder, so
                            // one is added. Otherwise the existing one is kept, so the list never
                            // has two.
                            if (!idpicPhotoList.contains(null)) {// 当队列总图片小于三张时，多加一个空图片位置，放“+”
                                idpicPhotoList.add(null);
                            }
                            mPhotoAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        }
    }
}

/*
 * Builds the personal-center screen as a list with no pull gestures: a header with the user's
 * profile and three shortcut tiles, five fixed settings rows, and a footer of three app tiles.
 * Each resume re-reads the user from the app object and redraws the header. When a user id exists
 * it also requests user and designer data and redraws again on success. The header depends on two
 * things: whether the user is a designer (identity "1" plus a non-empty id), and `status`, which
 * picks which identity is shown as primary. Title-bar, header, footer and popup clicks all reach
 * one onClick, which dispatches by view id and otherwise by the view's tag.
 */
package com.evvalio.jiagallery.mine;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsavex.android.guide.Guide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvalio.jiagallery.BaseActivity;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.designcase.BidRequirementActivity;
import com.evvalio.jiagallery.login.LoginSwitchActivity;
import com.evvalio.jiagallery.login.MineLoginActivity;
import com.evvalio.jiagallery.model.UserInfo;
import com.evvalio.jiagallery.network.CallBack;
import com.evvalio.jiagallery.network.RequestUtil;
import com.evvalio.jiagallery.other.AboutActivity;
import com.evvalio.jiagallery.other.FeedbackActivity;
import com.evvalio.jiagallery.other.ShareActivity;
import com.evvalio.jiagallery.utils.DataCleanManager;
import com.evvalio.jiagallery.utils.DownloadService;
import com.evvalio.jiagallery.utils.UpdatePopupWindow;
import com.evvalio.jiagallery.utils.Util;
import com.evvalio.jiagallery.widget.pull.PullToRefreshListView;

import java.util.ArrayList;

public class NewMineActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The list inside the pull-to-refresh widget; header and footer are attached to it before the
     * adapter is set.
     */
    private ListView mListView;
    /**
     * Inflated once in addUserInfoViews and then filled again by every setHeadViewData call.
     */
    private View headView;

    /**
     * Caches a row's icon and label; the icon's own tag also carries the row position used for
     * clicks.
     */
    private static class ViewHolder {
        ImageView iv;
        TextView tv;
    }

    /**
     * One footer tile: the package to launch, the web page to open instead, and whether the
     * package was found when the screen was built.
     */
    private static class AppInfo {
        public String appPackage;
        public String loadUrl;
        public boolean isInstall;
    }

    /**
     * Serves the five fixed settings rows from two parallel resource arrays and handles their
     * clicks itself.
     */
    private class ItemAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * Entry i of imageIds and stringIds together form row i, and onClick's cases 0 to 4 follow
         * this same order, so all three must change together.
         */
        private int[] imageIds = {
                R.drawable.icon_clear_cache,
                R.drawable.icon_version,
                R.drawable.icon_opinion,
                R.drawable.icon_about_us,
                R.drawable.icon_share
        };

        private int[] stringIds = {
                R.string.other_clear_cache,
                R.string.other_version,
                R.string.other_opinion,
                R.string.other_about_us,
                R.string.other_share
        };

        @Override
        public int getCount() {
            // The row count comes from imageIds alone, so stringIds must be at least as long.
            return imageIds.length;
        }

        @Override
        public Object getItem(int position) {
            // Rows are identified only by position, so no item objects or ids are provided.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(NewMineActivity.this).inflate(R.layout.layout_mine_list_item, null);
                mHolder = new ViewHolder();
                mHolder.iv = (ImageView) convertView.findViewById(R.id.iv_logo);
                mHolder.tv = (TextView) convertView.findViewById(R.id.tv_content);

                convertView.setTag(mHolder);
                // The listener is attached only when a row is first inflated; recycled rows keep
                // it.
                convertView.setOnClickListener(this);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            mHolder.iv.setImageResource(imageIds[position]);
            mHolder.tv.setText(stringIds[position]);
            // The position goes on the icon because the row's tag already holds the holder; it is
            // set on every bind because a recycled row may now show a different position.
            mHolder.iv.setTag(position);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            ViewHolder mHolder = (ViewHolder) v.getTag();
            // Example: tapping the third row reads position 2, logs "feedback" and opens the
            // feedback screen.
            int position = (Integer) mHolder.iv.getTag();
            switch (position) {
                case 0:
                    track.trackButton("clear_cache");
                    showClearCacheDialog();
                    break;
                case 1:
                    track.trackButton("check_version");
                    // The tapped row is passed on as the anchor for the update popup.
                    checkUpdate(v);
                    break;
                case 2:
                    track.trackButton("feedback");
                    startActivity(new Intent(NewMineActivity.this, FeedbackActivity.class));
                    break;
                case 3:
                    track.trackButton("about_us");
                    startActivity(new Intent(NewMineActivity.this, AboutActivity.class));
                    break;
                case 4:
                    track.trackButton("share");
                    startActivity(new Intent(NewMineActivity.this, ShareActivity.class));
                    break;
            }
        }
    }

    /**
     * Current user, replaced from the app object on each resume and again after the server reply.
     */
    private UserInfo info = null;
    /**
     * True when a designer has the designer identity as primary; setHeadViewData forces it to
     * false for non-designers.
     */
    private boolean status;
    /**
     * Allows getDefaultStatus to report the designer default once; onActivityResult sets it back
     * to true after a login return.
     */
    private boolean firstInitToGetDufaultStatus = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ac_new_mine_activity);
        setupViews();
        // The page start is reported both to the Guide library and to the activity's tracker.
        Guide.onPageStart(this, "个人中心");
        track.onPageCreate("UserCenterPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause("UserCenterPage");
    }

    private void setupViews() {
        TextView tv = (TextView) findViewById(R.id.tv_title);
        tv.setText(R.string.person_center);
        ImageButton ibtn = (ImageButton) findViewById(R.id.ibtn_left);
        ibtn.setOnClickListener(this);
        PullToRefreshListView mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.PullToRefreshListView);
        // Both gestures are turned off, so the widget only supplies the list.
        mPullToRefreshListView.setRefreshEnable(false);
        mPullToRefreshListView.setLoadMoreEnable(false);
        mListView = mPullToRefreshListView.getRefreshableView();

        // Header and footer are added before setAdapter, since older ListView versions reject
        // header views added after an adapter is set.
        addFootView();
        addUserInfoViews();
        mListView.setAdapter(new ItemAdapter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume so changes made while this screen was hidden appear.
        info = app.getUserInfo();
        Log.i("TAG", info.user_id + "-------" + info.photo_url);
        // The header is drawn at once from cached data, without waiting for the network reply.
        setHeadViewData(getDefaultStatus());

        // With no user id no request is made, and the header keeps its signed-out look.
        if (Util.stringIsNotEmpty(info.user_id)) {
            RequestUtil.getUesrAndDesignerMsg(info.user_id, new CallBack() {

                @Override
                public void onSuccess(Object object) {

                    // The callback ignores its argument and takes the user from the app object
                    // again.
                    info = app.getUserInfo();
                    if (info != null) {
                        setHeadViewData(getDefaultStatus());
                    }

                }

                @Override
                public void onFailed(Object object) {
                }
            });
        }

        track.onPageLoaded("UserCenterPage");
    }

    /**
     * Once a user with both an id and an identity is seen, the flag is cleared, so only that first
     * check can return true (identity "1"). Example: identity "1", id "42" returns true once and
     * false afterwards, so a status the user toggled survives later resumes.
     */
    private boolean getDefaultStatus() {
        if (firstInitToGetDufaultStatus && Util.stringIsNotEmpty(info.identity)
                && info.user_id != null && info.user_id.length() > 0) {
            firstInitToGetDufaultStatus = false;
            if ("1".equals(info.identity))
                return true;

        }
        return false;
    }

    private void addUserInfoViews() {
        // Inflated without a parent and added as the list's only header.
        headView = getLayoutInflater().inflate(R.layout.user_info_page_nomal, null);
        mListView.addHeaderView(headView);

    }

    /**
     * Redraws the whole header from info and status; defaultStatus can only switch status on,
     * never off.
     */
    private void setHeadViewData(boolean defaultStatus) {
        boolean isDesigner = Util.stringIsNotEmpty(info.identity) && "1".equals(info.identity);
        // A designer needs both identity "1" and a non-empty user id.
        isDesigner = info.user_id != null && info.user_id.length() > 0 && isDesigner;

        final RelativeLayout rl_my_info = (RelativeLayout) headView.findViewById(R.id.my_info);
        rl_my_info.setOnClickListener(this);

        RelativeLayout rlChangeStatus = (RelativeLayout) headView.findViewById(R.id.rl_change_status);
        rlChangeStatus.setOnClickListener(this);

        final TextView tvName = (TextView) findViewById(R.id.tv_name);
        final ImageView iv_avatar = (ImageView) rl_my_info.findViewById(R.id.iv_avatar);

        final TextView tvSmallName = (TextView) rlChangeStatus.findViewById(R.id.tv_change_small);
        final ImageView ivSmallAvatar = (ImageView) rlChangeStatus.findViewById(R.id.iv_change_samll);

        ImageLoader imageLoader = ImageLoader.getInstance();

        // The large slot shows the identity chosen by status and the small switch tile shows the
        // other. Example: with status true the big name is the designer label plus account name
        // with the designer photo, and the small tile shows the nickname and user photo.
        if (isDesigner) {
            if (defaultStatus)
                status = true;
            rlChangeStatus.setVisibility(View.VISIBLE);

            if (status) {
                tvSmallName.setText(info.nickname);
                tvName.setText(res.getString(R.string.type_shejisi) + info.designer.account_name);

                imageLoader.displayImage(info.designer.photo, iv_avatar, app.getDefaultAvatarOptions());
                imageLoader.displayImage(info.photo_url, ivSmallAvatar, app.getDefaultAvatarOptions());
            } else {

                tvName.setText(info.nickname);
                tvSmallName.setText(res.getString(R.string.type_shejisi) + info.designer.account_name);

                imageLoader.displayImage(info.photo_url, iv_avatar, app.getDefaultAvatarOptions());
                imageLoader.displayImage(info.designer.photo, ivSmallAvatar, app.getDefaultAvatarOptions());
            }

        } else {
            // Non-designers lose any designer status, and the switch tile is hidden while still
            // taking its layout space.
            status = false;
            rlChangeStatus.setVisibility(View.INVISIBLE);
            imageLoader.displayImage(info.photo_url, iv_avatar, app.getDefaultAvatarOptions());

            if (info.user_id != null && info.user_id.length() > 0) {
                tvName.setText(info.nickname);
            } else {
                // Signed out: a login prompt appears in place of a nickname.
                tvName.setText(R.string.login_and_regidter);
            }
        }

        // The become-designer entry appears, and is clickable, only for non-designers.
        LinearLayout ll_to_be_designer = (LinearLayout) headView.findViewById(R.id.ll_to_be_designer);
        if (isDesigner) {
            ll_to_be_designer.setVisibility(View.GONE);
        } else {
            ll_to_be_designer.setVisibility(View.VISIBLE);
            ll_to_be_designer.setOnClickListener(this);
        }


        // The three tiles are taken by child index 0 to 2, so the layout must keep that order and
        // make each one a RelativeLayout.
        LinearLayout ll_item_container = (LinearLayout) headView.findViewById(R.id.ll_item_container);
        RelativeLayout rlA = (RelativeLayout) ll_item_container.getChildAt(0);
        rlA.setOnClickListener(this);
        RelativeLayout rlB = (RelativeLayout) ll_item_container.getChildAt(1);
        rlB.setOnClickListener(this);
        RelativeLayout rlC = (RelativeLayout) ll_item_container.getChildAt(2);
        rlC.setOnClickListener(this);

        // Tags are the CLICK_ITEM codes that onClick's default branch passes to onClickUesrItems.
        // Designer mode hides the middle tile and retags the outer two. The else branch makes the
        // middle tile visible again, since an earlier designer pass may have hidden it.
        if (isDesigner && status) {
            rlA.setTag(CLICK_ITEM_MY_ANLI);
            rlB.setVisibility(View.GONE);
            rlC.setTag(CLICK_ITEM_DESIGN_WITH_ME);
            changeItemForDesigner(rlA, R.string.my_design, R.drawable.icon_anli);
            changeItemForDesigner(rlC, R.string.canyudesheji, R.drawable.icon_canyudesheji);

        } else {
            rlA.setTag(CLICK_ITEM_COLLECTION);
            rlB.setTag(CLICK_ITEM_DESIGN_REQUIREMENT);
            rlC.setTag(CLICK_ITEM_CARED_DESGNER);

            rlB.setVisibility(View.VISIBLE);
            changeItemForDesigner(rlA, R.string.soucang, R.drawable.icon_shoucang);
            changeItemForDesigner(rlB, R.string.shejixuqiu, R.drawable.icon_shejixuqiu);
            changeItemForDesigner(rlC, R.string.my_care_designer, R.drawable.icon_guanzhudeshejishi);
        }


    }


    /**
     * Sets a tile's icon at child 0 and its label at child 1; it is used for both designer and
     * user modes.
     */
    private void changeItemForDesigner(RelativeLayout rl, int stringId, int imageId) {

        TextView tv = (TextView) rl.getChildAt(1);
        ImageView iv = (ImageView) rl.getChildAt(0);

        iv.setImageResource(imageId);
        tv.setText(stringId);
    }

    private void addFootView() {

        // The list order matches the footer tiles: entry i becomes the tag of child i of ll_apps.
        ArrayList<AppInfo> list = initAppData();

        View footView = getLayoutInflater().inflate(R.layout.layout_ac_new_mine_list_foot, null);
        mListView.addFooterView(footView);

        LinearLayout llApps = (LinearLayout) footView.findViewById(R.id.ll_apps);

        // Requires at least three children in ll_apps and at least three entries in the list.
        for (int i = 0; i < 3; i++) {
            View v = llApps.getChildAt(i);
            v.setOnClickListener(this);
            // An AppInfo tag is how onClick's default branch tells app tiles apart from header
            // tiles.
            v.setTag(list.get(i));
        }
    }

    /**
     * Install state is checked once here, when the screen is built, and is not updated while it
     * stays open.
     */
    private ArrayList<AppInfo> initAppData() {
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        AppInfo mAppInfo = new AppInfo();
        mAppInfo.appPackage = "com.qijia.o2o";
        mAppInfo.loadUrl = "http://m.vendor.example/qjzx";
        mAppInfo.isInstall = installedOrNot(mAppInfo.appPackage);
        list.add(mAppInfo);

        AppInfo mAppInfo1 = new AppInfo();
        mAppInfo1.appPackage = "com.example.huoban";
        mAppInfo1.loadUrl = "http://m.vendor.example/huoban";
        mAppInfo1.isInstall = installedOrNot(mAppInfo1.appPackage);

        list.add(mAppInfo1);
        AppInfo mAppInfo2 = new AppInfo();
        // The third entry has no package and isInstall is false, so its tile always opens the web
        // page.
        mAppInfo2.loadUrl = "http://m.vendor.example/";
        mAppInfo2.isInstall = false;

        list.add(mAppInfo2);

        return list;
    }


    /**
     * Returns true unless the package manager throws NameNotFoundException for the package.
     */
    private boolean installedOrNot(String packageName) {
        boolean installed = true;
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private void onJiaAppClick(AppInfo appInfo) {
        if (appInfo != null) {
            // The launch intent is checked too, because an installed package may have no launcher
            // activity; in that case the web page opens instead.
            if (appInfo.isInstall && getPackageManager().getLaunchIntentForPackage(appInfo.appPackage) != null) {
                Intent mIntent = getPackageManager().getLaunchIntentForPackage(appInfo.appPackage);
                startActivity(mIntent);
            } else {
                try {
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appInfo.loadUrl));
                    startActivity(mIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "无法打开网页.请安装web浏览器", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Created in checkUpdate and dismissed by the done case in onClick.
     */
    private UpdatePopupWindow popupWindow;
    /**
     * Becomes true once a newer version is seen and stays true for the rest of this activity's
     * life.
     */
    private boolean update;


    /**
     * Gives DownloadService the download URL from the app's cached version result.
     */
    private void goToDownload() {
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("url", app.getVersionResult().url);
        startService(intent);
    }


    /**
     * Codes stored as header tile tags; they only need to differ from each other.
     */
    private static final int CLICK_ITEM_COLLECTION = 19;
    private static final int CLICK_ITEM_DESIGN_REQUIREMENT = 20;
    private static final int CLICK_ITEM_CARED_DESGNER = 21;
    private static final int CLICK_ITEM_MY_ANLI = 22;
    private static final int CLICK_ITEM_DESIGN_WITH_ME = 24;

    /**
     * Opens the tile's screen when a user id exists and the login flow otherwise; an unknown code
     * does nothing.
     */
    private void onClickUesrItems(int clickItem) {
        if (info.user_id != null && info.user_id.length() > 0) {

            switch (clickItem) {
                case CLICK_ITEM_MY_ANLI:
                    // toStartActivity appends the user id to each prefix; for example
                    // "/favorites/" with id 42 becomes "/favorites/42".
                    toStartActivity("/designer/my-designCase?designerId=", MyDesignCaseActivity.class);
                    track.trackButton("my_case");
                    break;
                case CLICK_ITEM_COLLECTION:
                    toStartActivity("/favorites/", NewMineCollectionActivity.class);
                    track.trackButton("my_favoriate");
                    break;
                case CLICK_ITEM_DESIGN_REQUIREMENT:
                    toStartActivity("/bid/user/requirement?userId=", BidRequirementActivity.class);
                    track.trackButton("design_requirement");
                    break;
                case CLICK_ITEM_CARED_DESGNER:
                    toStartActivity("/user-center/attention-designer/", AttentionDesignerActivity.class);
                    track.trackButton("cared_designer");
                    break;
                case CLICK_ITEM_DESIGN_WITH_ME:
                    toStartActivity("/designer-my-design?designerId=", DesignerMyDesignActivity.class);
                    track.trackButton("design_with_me");
                    break;
            }

        } else {
            toLogin();
        }
    }

    /**
     * Passes the path, the user id and a return URL whose host "activity_finish" makes
     * NewMineCollectionActivity.handUri close the page.
     */
    private void toStartActivity(String path, Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);

        intent.putExtra("path", path + app.getUserInfo().user_id);
        intent.putExtra("userId", app.getUserInfo().user_id);
        intent.putExtra("returnUrl", "tukuapp://activity_finish");
        startActivity(intent);
    }


    /**
     * With a cached nickname the switch-account screen opens with that name; otherwise the plain
     * login screen opens. Both use request code 100, which onActivityResult checks.
     */
    private void toLogin() {

        String loginName = info.nickname;
        if (loginName != null && loginName.length() > 0) {

            Intent loginSwitchIntent = new Intent(this, LoginSwitchActivity.class);
            loginSwitchIntent.putExtra("login_name", loginName);
            startActivityForResult(loginSwitchIntent, 100);

        } else {

            Intent loginIntent = new Intent(this, MineLoginActivity.class);
            startActivityForResult(loginIntent, 100);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {

            // The result code is ignored, so any return from login allows the next resume to apply
            // the designer default again.
            firstInitToGetDufaultStatus = true;
        }

    }

    /**
     * Flips the primary identity and redraws; passing false keeps the default from overriding the
     * toggle.
     */
    private void changStatus() {
        status = !status;

        setHeadViewData(false);

    }

    @Override
    public void onClick(View v) {
        // Known ids are handled first; any other view is a tag-driven tile.
        switch (v.getId()) {
            case R.id.ibtn_left:
                finish();
                break;
            // The done button of the update popup, which checkUpdate created with this activity as
            // its listener.
            case R.id.done:
                if (update) {
                    goToDownload();
                }
                popupWindow.dismiss();
                break;
            case R.id.my_info:
                if (info.user_id != null && info.user_id.length() > 0) {
                    // The identity shown as primary is passed on as 1 or 0.
                    startActivity(new Intent(this, MyInfoActivity.class).putExtra("status", status ? 1 : 0));
                } else {

                    toLogin();
                    track.trackButton("login");
                }

                break;
            case R.id.rl_change_status:
                changStatus();
                track.trackButton("change_status");
                break;
            case R.id.ll_to_be_designer:
                if (info.user_id != null && info.user_id.length() > 0) {
                    startActivity(new Intent(this, DesignerVerifyActivity.class).putExtra("avatar",
                            app.getUserInfo().photo_url));
                    track.trackButton("to_be_designer");
                } else {

                    toLogin();
                    track.trackButton("login");
                }
                break;

            default:

                Object object = v.getTag();
                if (object instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) object;
                    onJiaAppClick(appInfo);
                } else {
                    // Any view that reaches this point without an AppInfo tag must carry an
                    // Integer item code.
                    onClickUesrItems((Integer) object);
                }
                break;
        }
    }


    private void showClearCacheDialog() {


        View view = getLayoutInflater().inflate(R.layout.view_clear_cache_dialog, null);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_dialog_cancel);
        TextView btnConfirm = (TextView) view.findViewById(R.id.btn_dialog_confirm);

        // A custom-view dialog; cancel only dismisses it, while confirm dismisses it and then
        // calls DataCleanManager.cleanData with 0.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DataCleanManager.cleanData(NewMineActivity.this, 0);
            }
        });

        dialog.show();
    }

    private void checkUpdate(View v) {
        int versionCode = Util.getVersion(this);
        // With no cached version result, or an installed version not older, the popup gets an
        // empty description. Example: installed 5 and server 7 sets update and shows the server's
        // description.
        if (app.getVersionResult() == null
                || versionCode >= app.getVersionResult().versionCode) {
            popupWindow = new UpdatePopupWindow(this, "", update, this);
        } else if (versionCode < app.getVersionResult().versionCode) {
            update = true;
            popupWindow = new UpdatePopupWindow(this, app.getVersionResult()
                    .description, update, this);
        }
        popupWindow.show(v);
    }
}

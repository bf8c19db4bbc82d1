/*
 * Shows inspiration pictures full screen in a swipeable pager and lets the user mark the current
 * picture as a favorite or share it to WeChat. The starting page and picture come in as a JSON
 * string in the intent. onCreate builds the views, parses that string into the request object and
 * requests the first page; each response is appended or prepended to pictureList and the adapter
 * is refreshed. Showing the first or last picture requests the neighbouring page. The request and
 * its callback share pageIndex, firstPageIndex, lastPageIndex and currentStatus, and
 * isOnLoadingNewPage allows one request at a time. Tapping a picture slides the title bar and
 * favorite panel out or back.
 */
package com.evvalio.jiagallery.designcase;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.circlefriends.myorfriendalbum.uk.co.senab.photoview.PhotoView;
import com.example.circlefriends.myorfriendalbum.uk.co.senab.photoview.PhotoViewAttacher;
import com.selsavex.android.guide.Guide;
import com.selsavex.share.core.ShareUtils;
import com.selsavex.share.obj.ShareModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.evvalio.jiagallery.BaseActivity;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.model.FavoriteModel;
import com.evvalio.jiagallery.model.InspirationDataList;
import com.evvalio.jiagallery.model.InspirationParam;
import com.evvalio.jiagallery.model.InspirationParamReal;
import com.evvalio.jiagallery.model.PictureDetailModel;
import com.evvalio.jiagallery.network.CallBack;
import com.evvalio.jiagallery.network.RequestUtil;
import com.evvalio.jiagallery.utils.Log;
import com.evvalio.jiagallery.utils.Util;
import com.evvalio.jiagallery.widget.MyViewPager;
import com.evvalio.jiagallery.widget.PromptToast;
import com.evvalio.jiagallery.widget.SharePopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载灵感图详情页面
 */
public class InspirationDetailActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Whether the title bar and favorite panel are on screen; each tap on a picture flips it to
     * choose between hideStatus and showStatus.
     */
    private boolean isShow = true;

    private ImageListAdapter mAdapter;

    private View mTitleLayout, mCollectionLayout;

    private ImageView mCollectionStatus;

    private MyViewPager mViewPager;

    private TextView mCollectionCount;

    /**
     * Request body sent for every page load. page_index is overwritten before each request, and
     * picture_index holds the pager position to jump to after a load.
     */
    private InspirationParamReal mInspirationParamReal = new InspirationParamReal();

    /**
     * Page number for the next request, set from firstPageIndex - 1 or lastPageIndex + 1 before
     * getInspirationList runs.
     */
    private int pageIndex;

    /**
     * Lowest page already held in pictureList; a front load is only requested while this is above
     * 0.
     */
    private int firstPageIndex;

    /**
     * Highest page already held in pictureList.
     */
    private int lastPageIndex;

    /**
     * True while a page request is in flight; edge swipes cannot start another load until the
     * success or failure callback clears it.
     */
    private boolean isOnLoadingNewPage;

    /**
     * Pictures of all loaded pages in page order. The adapter reads this list directly, so every
     * change must be followed by notifyDataSetChanged.
     */
    private List<InspirationDataList.PictureDataModel> pictureList = new ArrayList<InspirationDataList.PictureDataModel>();

    private SharePopupWindow mSharePopupWindow;

    /**
     * When true, the next successful load moves the pager to picture_index; true at start for the
     * initial picture and set again by each front load.
     */
    private boolean shouldLocated = true;

    /**
     * Tells the shared callback whether a response goes after or before the current list.
     */
    private static final int STATUS_LOAD_NEXT_PAGE = 1;
    private static final int STATUS_LOAD_FRONT_PAGE = 2;
    private int currentStatus;
    private PromptToast mPromptToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_inspiration_detail);
        // Views and the adapter are built before the request is sent, so the response can be shown
        // when it arrives.
        setupViews();
        String path = getIntent().getStringExtra("path");
        // Slashes are removed before the remaining text is parsed as JSON.
        path = path.replace("/", "");
        Log.d("path>>>" + path);
        prisePathToObject(path);
        getInspirationList();

        Guide.onPageStart(this, "灵感详情");
        track.onPageCreate("InspirationDetailPage");
    }

    @Override
    protected void onResume(){
    	super.onResume();
    	track.onPageLoaded("InspirationDetailPage");
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		track.onPagePause("InspirationDetailPage");
	}

    /**
     * 解析路径得到参数设置入请求实体中
     */
    private void prisePathToObject(String path) {
        // Any parse error is swallowed. The request keeps its defaults and currentStatus stays 0,
        // so a later response matches neither case in the success switch and adds no pictures.
        try {
            InspirationParam mInspirationParam = JSON.parseObject(path, InspirationParam.class);
            if (mInspirationParam != null) {
                mInspirationParamReal.house_id = mInspirationParam.houseId;
                mInspirationParamReal.house_value = mInspirationParam.houseValue;
                mInspirationParamReal.id = mInspirationParam.id;
                mInspirationParamReal.page_index = mInspirationParam.pageIndex;
                mInspirationParamReal.page_size = mInspirationParam.pageSize;
                mInspirationParamReal.picture_index = mInspirationParam.pictureIndex;
                mInspirationParamReal.style_id = mInspirationParam.styleId;
                mInspirationParamReal.style_value = mInspirationParam.styleValue;
                // The starting page counts as the first page held and as one past the last, so the
                // first response, handled as a next-page load, brings lastPageIndex up to it: page
                // 3 gives first 3 and last 2, then last 3.
                pageIndex = mInspirationParamReal.page_index;
                firstPageIndex = pageIndex;
                lastPageIndex = pageIndex - 1;
                currentStatus = STATUS_LOAD_NEXT_PAGE;
                Log.d("firstPageIndex>>>>>" + firstPageIndex);
                Log.d("lastPageIndex>>>>>" + lastPageIndex);
            }
        }catch (Exception e){}

    }

    /**
     * 按当前页码请求灵感图集合
     */
    private void getInspirationList() {
        Log.d("???????????getInspirationList()");
        // Set before sending so that edge swipes during the request do not start another one.
        isOnLoadingNewPage = true;
        // Copied here because the same request object is reused for every page.
        mInspirationParamReal.page_index = pageIndex;
        CallBack callBack = new CallBack() {
            @Override
            public void onSuccess(Object object) {
                InspirationDataList mInspirationDataList = (InspirationDataList) object;
                if (mInspirationDataList.inspiration_picture_list != null
                        && pictureList != null && mAdapter != null) {
                    // currentStatus was set by whoever started this request and decides where the
                    // new pictures go.
                    switch (currentStatus) {
                        case STATUS_LOAD_NEXT_PAGE:
                            lastPageIndex++;
                            pictureList.addAll(mInspirationDataList.inspiration_picture_list);
                            break;
                        case STATUS_LOAD_FRONT_PAGE:
                            firstPageIndex--;
                            // Prepending shifts the current picture right by the number of new
                            // items, so the target is the old position plus that count. With 20
                            // new items while on item 0, the target is 20, which keeps the same
                            // picture in view.
                            mInspirationParamReal.picture_index = mInspirationDataList.inspiration_picture_list.size() + mViewPager.getCurrentItem();
                            shouldLocated = true;
                            pictureList.addAll(0, mInspirationDataList.inspiration_picture_list);
                            break;
                    }
                    mAdapter.notifyDataSetChanged();
                    // Only the first load and front loads reposition the pager; a target past the
                    // end falls back to item 0.
                    if (shouldLocated && mViewPager != null) {
                        shouldLocated = false;
                        if (mInspirationParamReal.picture_index >= pictureList.size()) {
                            mInspirationParamReal.picture_index = 0;
                        }
                        mViewPager.setCurrentItem(mInspirationParamReal.picture_index, false);
                    }
                    // Refreshes the favorite display for the item now shown. The argument is only
                    // logged, because changeData reads the position from the pager.
                    changeData(0);
                }
                isOnLoadingNewPage = false;
            }

            @Override
            public void onFailed(Object object) {
                // Only the busy flag is reset on failure, so a later edge swipe can retry.
                isOnLoadingNewPage = false;
            }
        };
        RequestUtil.getInspirationList(Util.objectToJson(mInspirationParamReal), callBack);
    }

    /**
     * 初始化界面
     */
    private void setupViews() {
        findViewById(R.id.ibtn_left).setOnClickListener(this);
        findViewById(R.id.ibtn_right).setOnClickListener(this);
        mTitleLayout = findViewById(R.id.title_bar);
        mCollectionLayout = findViewById(R.id.ll_collection);
        mCollectionStatus = (ImageView) findViewById(R.id.iv_collect);
        mCollectionCount = (TextView) findViewById(R.id.tv_collect);
        mViewPager = (MyViewPager) findViewById(R.id.myviwepager);
        mAdapter = new ImageListAdapter(this);
        mViewPager.setAdapter(mAdapter);
        mCollectionLayout.setOnClickListener(this);
        mPromptToast = new PromptToast();
        mViewPager.setOffscreenPageLimit(0);
        addPageChangeListener();
    }

    /**
     * 为viewpager添加切换界面监听器，只用来在选中新页面时更新数据。
     */
    private void addPageChangeListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int positionIndex, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each newly selected picture refreshes its favorite display and may trigger
                // loading of a neighbouring page.
                changeData(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 更新当前图片的收藏状态，滑到首尾时加载更多
     */
    private void changeData(int itemPosition) {
        Log.d("changeData()" + itemPosition);
        // Nothing can be shown or loaded before the first page arrives.
        if (pictureList.isEmpty()) {
            return;
        }
        // The pager's own current item is used rather than the argument, so calls from the load
        // callback and from page changes behave alike.
        int position = mViewPager.getCurrentItem();
        InspirationDataList.PictureDataModel mDataModel = pictureList
                .get(position);
        // A picture without detail data shows a count of 0 and the uncollected icon.
        if (mDataModel.mPictureDetail != null) {
            mCollectionCount.setText(mDataModel.mPictureDetail.total_count);
            if (mDataModel.mPictureDetail.has_added) {
                mCollectionStatus
                        .setImageResource(R.drawable.icon_collected);
            } else{
                mCollectionStatus.setImageResource(R.drawable.icon_uncollected);
            }
        } else {
            mCollectionCount.setText("0");
            mCollectionStatus.setImageResource(R.drawable.icon_uncollected);

        }
        // At either end of the list the neighbouring page is requested. With a single picture both
        // ends coincide, and the front check runs first.
        if (position == 0 || position == pictureList.size() - 1) {
            Log.d("prepare for load more");
            getDataForPageNeedBeChanged(position);
        }
    }

    /**
     * Chooses which neighbouring page to request for an edge position and sets pageIndex and
     * currentStatus for the callback; returns at once while a request is in flight.
     */
    private void getDataForPageNeedBeChanged(int position) {
        if(isOnLoadingNewPage)
            return;
        boolean loadData = false;
        // Front loads stop once page 0 is held, while the end of the list always requests
        // lastPageIndex + 1.
        if (position == 0 && firstPageIndex > 0) {
            pageIndex = firstPageIndex - 1;
            loadData = true;
            currentStatus = STATUS_LOAD_FRONT_PAGE;
        }else if (position == pictureList.size()-1){
            pageIndex = lastPageIndex + 1;
            loadData = true;
            currentStatus = STATUS_LOAD_NEXT_PAGE;
        }
        if (loadData){
            getInspirationList();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_left:
                finish();
                break;
            case R.id.ibtn_right:
                share();
                break;
            case R.id.ll_collection:
                processCollectionEvent();
                break;
        }
    }

    // for collection event
    private void processCollectionEvent() {
        // 检查有没有登录
        if (!isLogin()) {
            // Without a login, opens the login screen instead of changing the favorite.
            doLogin();
        } else {
            int currentItem = mViewPager.getCurrentItem();
            // Guards against an empty list or no selected item.
            if (currentItem < 0 || pictureList.size() <= 0) { // 异常操作
                return;
            }
            boolean isAddToCollecton = false;
            InspirationDataList.PictureDataModel mDataModel = pictureList.get(currentItem);
            // A picture with no detail data counts as not yet collected, so the tap adds it.
            if (mDataModel.mPictureDetail == null
                    || !mDataModel.mPictureDetail.has_added) {
                isAddToCollecton = true;
            }
            if (isAddToCollecton) {
                addFavorite(currentItem);
            } else {
                delFavorite(currentItem);
            }
        }
    }

    private boolean isLogin() {
        // Logged in means the user_id is not empty.
        return app.getUserInfo().user_id != null
                && app.getUserInfo().user_id.length() > 0;
    }

    private void doLogin() {
        Intent intent = new Intent();
        String action;
        // 判断是否需要切换登录
        if (app.getUserInfo().nickname != null
                && app.getUserInfo().nickname.length() > 0) {
            action = "com.evvalio.jiagallery.action.SWITCHLOGIN";
        } else {
            action = "com.evvalio.jiagallery.action.LOGIN";
        }
        intent.setAction(action);
        startActivityForResult(intent, 2);

    }

    /**
     * Sends the add request for the picture at position. The model is captured here so the result
     * is stored on that picture. A failure changes nothing.
     */
    private void addFavorite(final int position) {
        final InspirationDataList.PictureDataModel model = pictureList.get(position);
        CallBack callBack = new CallBack() {
            @Override
            public void onSuccess(Object object) {
                if (object instanceof FavoriteModel) {
                    FavoriteModel response = (FavoriteModel) object;
                    processCollectionStatus(true, model, response);
                }
            }

            @Override
            public void onFailed(Object object) {

            }
        };
        RequestUtil.addFavorite(model, callBack);
    }

    /**
     * Sends the delete request; any success response marks the captured picture as not collected.
     */
    private void delFavorite(final int position) {
        final InspirationDataList.PictureDataModel model = pictureList.get(position);
        CallBack callBack = new CallBack() {
            @Override
            public void onSuccess(Object object) {
                processCollectionStatus(false, model, null);
            }

            @Override
            public void onFailed(Object object) {

            }
        };
        RequestUtil.deleteFavorite(model, callBack);
    }

    /**
     * Applies a finished add or delete to the model and to the favorite panel. An add takes the
     * server's count from response. A delete decrements the number currently shown, using 0 if the
     * label does not parse; for example, a label of 5 becomes 4.
     */
    private void processCollectionStatus(boolean isAdd, InspirationDataList.PictureDataModel model, FavoriteModel response) {
        int hintId = R.string.cancle_collection_success;
        int count = 0;
        int drawableId = R.drawable.icon_uncollected;
        try {
            count = Integer.parseInt(mCollectionCount.getText().toString());
        } catch (Exception e) {

        }
        // Detail data is created on demand so the new state can be stored on pictures that had
        // none.
        if (model.mPictureDetail == null)
            model.mPictureDetail = new PictureDetailModel.PictureDetail();
        if (isAdd) {
            hintId = R.string.collection_success;
            drawableId = R.drawable.icon_collected;
            model.mPictureDetail.has_added = true;
            model.mPictureDetail.total_count = String.valueOf(response.count);
        } else {
            count--;
            model.mPictureDetail.total_count = String.valueOf(count);
            model.mPictureDetail.has_added = false;
        }
        mPromptToast.setText(res.getString(hintId));
        mCollectionCount.setText(model.mPictureDetail.total_count);
        mCollectionStatus.setImageResource(drawableId);
    }

    /**
     * pop up share view
     */
    private void share() {
        // The popup is built once and reused for later taps.
        if (mSharePopupWindow == null) {
            mSharePopupWindow = new SharePopupWindow(this,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Buttons other than the two WeChat ones leave index at 0, so nothing
                            // is shared but the popup still closes.
                            int index = 0;
                            switch (v.getId()) {
                                case R.id.btn_wechat:
                                    index = 3;
                                    track.trackButton("分享灵感到微信");
                                    break;
                                case R.id.btn_wechatmoments:
                                    index = 4;
                                    track.trackButton("分享灵感到微信朋友圈");

                                    break;
                            }
                            ShareModel shareModel = new ShareModel();
                            shareModel.sharePageName = "灵感图详情";
                            shareModel.title = res
                                    .getString(R.string.share_app_default);
                            shareModel.applogoId = R.drawable.ic_launcher;
                            shareModel.shareUrl = "http://m.share-site.example/gallery";
                            switch (index) {
                                case 3: // 微信好友
                                    ShareUtils.shareToWeChatFriends(InspirationDetailActivity.this,
                                            shareModel, null);
                                    break;
                                case 4: // 微信朋友圈
                                    ShareUtils.shareToWeChatCircle(
                                            InspirationDetailActivity.this, shareModel, null);
                                    break;
                            }
                            mSharePopupWindow.dismiss();

                        }
                    });
        }
        mSharePopupWindow.show(getWindow().findViewById(R.id.ibtn_right));
    }

    /**
     * Slides the title bar down from one height above and the favorite panel in from one width to
     * the right, both over 1000 ms.
     */
    private void showStatus() {
        AnimatorSet animator = new AnimatorSet();
        ObjectAnimator anim0 = ObjectAnimator.ofFloat(mTitleLayout, "translationY",
                -mTitleLayout.getHeight(), 0);
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(mCollectionLayout,
                "translationX", mCollectionLayout.getWidth(), 0);
        animator.playTogether(anim0, anim1);
        animator.setDuration(1000).start();
    }

    /**
     * Reverse of showStatus: moves both views off screen by their own height or width.
     */
    private void hideStatus() {
        AnimatorSet animator = new AnimatorSet();
        ObjectAnimator anim0 = ObjectAnimator.ofFloat(mTitleLayout, "translationY",
                0, -mTitleLayout.getHeight());
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(mCollectionLayout,
                "translationX", 0, mCollectionLayout.getWidth());
        animator.playTogether(anim0, anim1);
        animator.setDuration(1000).start();
    }

    /**
     * Builds one page per picture from pictureList and uses each page view itself as the key
     * object.
     */
    private class ImageListAdapter extends PagerAdapter implements PhotoViewAttacher.OnChildViewClickLister {
        private Context mContext;
        private ImageLoader mImageLoader = ImageLoader.getInstance();

        public ImageListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return pictureList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * A tap on a picture toggles the overlays, using isShow to pick the direction.
         */
        @Override
        public void onClick() {
            if (isShow) {
                hideStatus();
                isShow = false;
            } else {
                showStatus();
                isShow = true;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            InspirationDataList.PictureDataModel mDataModel = pictureList.get(position);
            View convertView = View.inflate(mContext,
                    R.layout.item_pager_image_a, null);
            final PhotoView mPhotoView = (PhotoView) convertView.findViewById(R.id.photoView);
            final ProgressBar mProgressBar = (ProgressBar) convertView.findViewById(R.id.loading);
            mPhotoView.setOnChildClickLister(this);
            // The progress bar is hidden only when loading completes; on failure or cancel it
            // stays visible.
            mImageLoader.displayImage(mDataModel.image_url,
                    mPhotoView, app
                    .getDefaultLoadImageOptions(),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri,
                                                     View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            mProgressBar.setVisibility(View.GONE);

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {

                        }
                    });
            container.addView(convertView);
            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // The object is the page view returned by instantiateItem.
            container.removeView((View) object);
        }
    }

}

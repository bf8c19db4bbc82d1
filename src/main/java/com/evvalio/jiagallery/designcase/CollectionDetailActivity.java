/*
 * Shows inspiration pictures full-screen in a pager and fetches them from the server one page at a
 * time, growing the list forwards or backwards when the user reaches either end. The launch
 * intent's "path" extra, with slashes removed, is parsed as JSON into the starting page, the page
 * size and the picture to land on. getCollectionList then fetches that page. Each page change
 * refreshes the collection count and icon and may start loading an adjacent page. Tapping a photo
 * slides the title bar and collection panel out or back in, the collection panel adds or removes a
 * favorite, and the right title button opens a WeChat share popup.
 */
package com.evvalio.jiagallery.designcase;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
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
import com.evvalio.jiagallery.model.CollectionDetailListModel;
import com.evvalio.jiagallery.model.CollectionDetailListModel.CollectionDetail;
import com.evvalio.jiagallery.model.FavoriteModel;
import com.evvalio.jiagallery.model.InspirationParam;
import com.evvalio.jiagallery.network.CallBack;
import com.evvalio.jiagallery.network.RequestUtil;
import com.evvalio.jiagallery.utils.Log;
import com.evvalio.jiagallery.widget.MyViewPager;
import com.evvalio.jiagallery.widget.PromptToast;
import com.evvalio.jiagallery.widget.SharePopupWindow;

import java.util.ArrayList;

/**
 * 灵感详情界面
 */
public class CollectionDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/** 记录灵感图全屏显示状态 */
	private boolean isShow = true;

	/** 数据源 */
	private ArrayList<CollectionDetailListModel.CollectionDetail> pictureList = new ArrayList<CollectionDetail>();

	/** 分享浮层 */
	private SharePopupWindow mSharePopupWindow;

	/**
	 * pageIndex is the page the next getCollectionList call requests; pageSize comes from the
	 * launch parameters and is not changed afterwards.
	 */
	private int pageIndex;
	private int pageSize;

	/**
	 * Range of pages already in pictureList. lastPageIndex starts one below the first page, so the
	 * first next-page load brings it level: starting at page 3 gives first=3 and last=2, and after
	 * the load last=3.
	 */
	private int firstPageIndex;
	private int lastPageIndex;

	/**
	 * currentStatus is set before each request and tells onSuccess whether to append the response
	 * (next page) or prepend it (front page).
	 */
	private static final int STATUS_LOAD_NEXT_PAGE = 1;
	private static final int STATUS_LOAD_FRONT_PAGE = 2;
	private int currentStatus;

	/**
	 * True while a list request is in flight; getDataForPageNeedBeChanged starts nothing while it
	 * is set.
	 */
	private boolean isOnLoadingNewPage;

	private View mTitleLayout;
	private View mCollectionLayout;
	private TextView mCollectionCount;
	private ImageView mCollectionStatus;

	private PromptToast mPromptToast;

	private ImageListAdapter mAdapter;

	private MyViewPager mViewPager;

	/**
	 * Item the pager jumps to after the next successful load; -1 means no jump.
	 */
	private int locatedItemPosition = -1;

	/**
	 * Server's total picture count, used to decide whether pages remain after the last loaded
	 * picture.
	 */
	private int total_records;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_inspiration_detail);
		setupViews();
		String path = getIntent().getStringExtra("path");
		path = path.replace("/", "");
		Log.d("path>>>" + path);
		// Parsing must come before getCollectionList so the request uses the parsed page values.
		// If parsing fails, currentStatus stays 0, so the response falls to the default case and
		// no pictures are added.
		prisePathToObject(path);
		getCollectionList();
		Guide.onPageStart(this, "灵感详情");

		track.onPageCreate("InspirationDetailPage");

	}

	@Override
	protected void onResume() {
		super.onResume();

		track.onPageLoaded("InspirationDetailPage");
	}

	@Override
	protected void onPause() {
		super.onPause();

		track.onPagePause("InspirationDetailPage");
	}

	/**
	 * 解析跳转参数
	 */
	private void prisePathToObject(String json) {

		InspirationParam mInspirationParam;
		try {
			// Parse errors are swallowed and every field keeps its default value.
			mInspirationParam = JSON.parseObject(json, InspirationParam.class);
			if (mInspirationParam != null) {
				pageIndex = mInspirationParam.pageIndex;
				pageSize = mInspirationParam.pageSize;
				locatedItemPosition = mInspirationParam.pictureIndex;
				firstPageIndex = pageIndex;
				lastPageIndex = pageIndex - 1;
				currentStatus = STATUS_LOAD_NEXT_PAGE;
				Log.d("firstPageIndex>>>>>" + firstPageIndex);
				Log.d("lastPageIndex>>>>>" + lastPageIndex);
			}
		} catch (Exception e) {
		}

	}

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

		// The support ViewPager raises any limit below 1 to 1, so neighbouring pages are still
		// created.
		mViewPager.setOffscreenPageLimit(0);

		addPageChangeListener();
	}

	/**
	 * 增加页面改变监听
	 */
	private void addPageChangeListener() {

		// Only onPageSelected is used; it drives the panel refresh and end-of-list loading.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				changeData(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 处理页面滑动的相关信息
	 */
	private void changeData(int itemPosition) {

		Log.d("changeData()" + itemPosition);
		if (pictureList.isEmpty()) {
			return;
		}
		// The argument is only logged; the pager's current item is read instead, so a call with 0
		// still refreshes whichever picture is showing.
		int position = mViewPager.getCurrentItem();
		CollectionDetail mDataModel = pictureList.get(position);
		if (mDataModel.Picture != null) {
			mCollectionCount.setText(mDataModel.Picture.collectionCount);
			if (mDataModel.Picture.hasAdd) {
				mCollectionStatus.setImageResource(R.drawable.icon_collected);
			} else {
				mCollectionStatus.setImageResource(R.drawable.icon_uncollected);
			}
		} else {
			mCollectionCount.setText("0");
			mCollectionStatus.setImageResource(R.drawable.icon_uncollected);
		}

		// Reaching the first or last item checks whether an adjacent page should load. With a
		// single item both conditions hold, and the front page is checked first.
		if (position == 0 || position == pictureList.size() - 1) {
			Log.d("prepare for load more");
			getDataForPageNeedBeChanged(position);
		}
	}

	/**
	 * 获取灵感图列表
	 */
	private void getCollectionList() {
		// Set before the request and cleared in both callbacks, so at most one page request runs
		// at a time.
		isOnLoadingNewPage = true;
		RequestUtil.getSingleInspirationDetail(pageIndex, pageSize, app
				.getUserInfo().user_id, new CallBack() {

			@Override
			public void onSuccess(Object object) {
				CollectionDetailListModel response = (CollectionDetailListModel) object;

				// If favorite is null the list is left alone, but the loading flag is still
				// cleared below.
				if (response.favorite != null && mAdapter != null
						&& mViewPager != null) {

					switch (currentStatus) {
					case STATUS_LOAD_NEXT_PAGE:
						pictureList.addAll(response.favorite);
						lastPageIndex++;
						break;
					case STATUS_LOAD_FRONT_PAGE:
						// Prepending shifts the visible picture's index by the page size, so the
						// jump target becomes that size. For example, viewing item 0 with 10
						// pictures prepended moves the pager to item 10, the same picture.
						pictureList.addAll(0, response.favorite);
						locatedItemPosition = response.favorite.size();
						firstPageIndex--;
						break;
					default:
						break;
					}

					total_records = response.total_records;
					mAdapter.notifyDataSetChanged();

					// The jump happens without animation and only once, because the target is
					// reset to -1. The size check skips the jump when the requested pictureIndex
					// lies beyond the loaded pictures.
					if (locatedItemPosition != -1
							&& locatedItemPosition < pictureList.size()) {
						mViewPager
								.setCurrentItem(locatedItemPosition, false);
						locatedItemPosition = -1;
					}

					// This runs before isOnLoadingNewPage is cleared, so its end-of-list check
					// cannot start another request from inside this callback.
					changeData(0);
				}
				isOnLoadingNewPage = false;
			}

			@Override
			public void onFailed(Object object) {
				isOnLoadingNewPage = false;
			}
		});
	}

	/**
	 * 需要时获取前一页或下一页的数据
	 */
	private void getDataForPageNeedBeChanged(int position) {
		if (!isOnLoadingNewPage) {
			boolean loadData = false;
			// No page below index 0 is requested. For example, with first=2 and the user on item
			// 0, page 1 is fetched.
			if (position == 0 && firstPageIndex > 0) {
				pageIndex = firstPageIndex - 1;
				loadData = true;
				currentStatus = STATUS_LOAD_FRONT_PAGE;
			} else if (position == pictureList.size() - 1
					&& pictureList.size() < total_records) {
				pageIndex = lastPageIndex + 1;
				loadData = true;
				currentStatus = STATUS_LOAD_NEXT_PAGE;
			}

			if (loadData) {
				getCollectionList();
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ibtn_left:
			// Both the back button in the title bar and the system back key return RESULT_OK.
			setResult(RESULT_OK);
			finish();
			break;

		case R.id.ibtn_right:
			share();
			break;

		case R.id.ll_collection:
			processCollectionEvent();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	/**
	 * 处理收藏事件
	 */
	private void processCollectionEvent() {
		// Nothing happens when no user id is present.
		if (isLogin()) {
			int currentItem = mViewPager.getCurrentItem();
			// Skips an empty list and pictures without Picture data, since add and delete both
			// read Picture.id.
			if (currentItem >= 0 && pictureList.size() > 0 && pictureList.get(currentItem).Picture != null) {
				CollectionDetail mDataModel = pictureList.get(currentItem);
				boolean isAddToCollecton = false;
				if (!mDataModel.Picture.hasAdd) {
					isAddToCollecton = true;
				}

				if (isAddToCollecton) {
					addFavorite(currentItem);
				} else {
					delFavorite(currentItem);
				}
			}
		}
	}

	/**
	 * 判断是否登录
	 */
	private boolean isLogin() {
		return app.getUserInfo().user_id != null
				&& app.getUserInfo().user_id.length() > 0;
	}

	/**
	 * 收藏灵感
	 */
	private void addFavorite(int position) {
		// The model is captured, so the callback updates the picture that was current when the
		// user tapped, even if they have swiped since.
		final CollectionDetail mDataModel = pictureList.get(position);
		RequestUtil.addFavorite(mDataModel.Picture.id + "", new CallBack() {
			@Override
			public void onSuccess(Object object) {
				// Only a FavoriteModel response updates the state; failures are ignored silently.
				if (object instanceof FavoriteModel) {
					processCollectionStatus(true, mDataModel,
							(FavoriteModel) object);
				}
			}

			@Override
			public void onFailed(Object object) {

			}
		});
	}

	/**
	 * 取消收藏灵感
	 */
	private void delFavorite(int position) {
		final CollectionDetail mDataModel = pictureList.get(position);
		RequestUtil.deleteFavorite(mDataModel.Picture.id + "",
				new CallBack() {
					@Override
					public void onSuccess(Object object) {
						// A delete passes a null response; processCollectionStatus reads the
						// response only when adding.
						processCollectionStatus(false, mDataModel, null);
					}

					@Override
					public void onFailed(Object object) {

					}
				});
	}

	/**
	 * 更新收藏状态
	 */
	private void processCollectionStatus(boolean isAdd,
			CollectionDetail mDataModel, FavoriteModel response) {
		int hintId = R.string.cancle_collection_success;
		int drawableId = R.drawable.icon_uncollected;

		int count = 0;
		try {
			// The count shown on screen is the base value; text that is not a number leaves it at
			// 0.
			count = Integer.parseInt(mCollectionCount.getText().toString());
		} catch (Exception e) {
		}

		if (isAdd) {
			hintId = R.string.collection_success;
			drawableId = R.drawable.icon_collected;
			mDataModel.Picture.hasAdd = true;
			// Adding takes the count from the server response instead of incrementing the local
			// value.
			mDataModel.Picture.collectionCount = String.valueOf(response.count);

		} else {
			// Removing decrements the displayed value locally; for example, "5" becomes "4".
			count--;
			mDataModel.Picture.collectionCount = String.valueOf(count);
			mDataModel.Picture.hasAdd = false;
		}

		mPromptToast.setText(res.getString(hintId));

		mCollectionCount.setText(mDataModel.Picture.collectionCount);
		mCollectionStatus.setImageResource(drawableId);
	}

	/**
	 * 分享
	 */
	private void share() {

		// The popup is created on first use and reused after that.
		if (mSharePopupWindow == null) {
			mSharePopupWindow = new SharePopupWindow(this,
					new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// Maps the tapped button to a share target: 3 is WeChat friends and 4
							// is Moments. Any other button shares nothing but still dismisses the
							// popup.
							int type = 0;
							switch (view.getId()) {

							case R.id.btn_wechat:
								type = 3;
								// 分享灵感到微信
								track.trackButton("分享灵感到微信");
								break;

							case R.id.btn_wechatmoments:
								type = 4;
								// 分享灵感到微信朋友圈
								track.trackButton("分享灵感到微信朋友圈");
								break;

							default:
								break;
							}
							ShareModel shareModel = new ShareModel();
							shareModel.sharePageName = "灵感图详情";
							shareModel.title = res
									.getString(R.string.share_app_default);
							shareModel.applogoId = R.drawable.ic_launcher;
							shareModel.shareUrl = "http://m.gallery.example/qjtk";

							switch (type) {

							case 3:

								ShareUtils.shareToWeChatFriends(
										CollectionDetailActivity.this,
										shareModel, null);
								break;

							case 4:

								ShareUtils.shareToWeChatCircle(
										CollectionDetailActivity.this,
										shareModel, null);
								break;

							default:
								break;
							}

							mSharePopupWindow.dismiss();

						}
					});
		}

		mSharePopupWindow.show(getWindow().findViewById(R.id.ibtn_right));
	}

	/**
	 * 显示标题和收藏动画
	 */
	private void showStatus() {

		// Slides the title bar down from one height above its place and the collection panel in
		// from one width to the right, over 1000 ms, using the sizes measured at call time.
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator anim0 = ObjectAnimator.ofFloat(mTitleLayout,
				"translationY", -mTitleLayout.getHeight(), 0);
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(mCollectionLayout,
				"translationX", mCollectionLayout.getWidth(), 0);
		set.playTogether(anim0, anim1);
		set.setDuration(1000);
		set.start();
	}

	/**
	 * 隐藏标题与收藏
	 */
	private void hideStatus() {
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator anim0 = ObjectAnimator.ofFloat(mTitleLayout,
				"translationY", 0, -mTitleLayout.getHeight());
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(mCollectionLayout,
				"translationX", 0, mCollectionLayout.getWidth());
		set.playTogether(anim0, anim1);
		set.setDuration(1000);
		set.start();
	}

	/**
	 * 数据适配器
	 */
	private class ImageListAdapter extends PagerAdapter implements
			PhotoViewAttacher.OnChildViewClickLister {

		private Context mContext;

		/**
		 * Universal Image Loader's shared singleton instance.
		 */
		private ImageLoader mImageLoader = ImageLoader.getInstance();

		public ImageListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return pictureList.size();
		}

		/**
		 * Called when a photo is tapped. isShow records whether the bars are visible, so
		 * successive taps alternate between hiding and showing them.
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
			// Inflates a new view for every page with no recycling; destroyItem removes it from
			// the container.
			final CollectionDetail mDataModel = pictureList.get(position);

			View convertView = View.inflate(mContext,
					R.layout.item_pager_image_a, null);
			final PhotoView mPhotoView = (PhotoView) convertView
					.findViewById(R.id.photoView);
			final ProgressBar mProgressBar = (ProgressBar) convertView
					.findViewById(R.id.loading);

			mPhotoView.setOnChildClickLister(this);

			// A picture without Picture data is passed a null URL. The progress bar is hidden on
			// success or failure.
			mImageLoader.displayImage(mDataModel.Picture == null ? null : mDataModel.Picture.image_url, mPhotoView,
					app.getDefaultLoadImageOptions(), new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							mProgressBar.setVisibility(View.GONE);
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
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough here.
			return view == object;
		}
	}
}

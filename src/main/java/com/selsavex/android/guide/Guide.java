/*
 * Shows a full-screen guide image over an activity's window for a named page, and removes it on
 * the first touch or back key. init must run first. It stores the application context that
 * GuideConfig reads for preferences and package data, stores a small image size on narrow screens,
 * and starts a background status check with the server. onPageStart checks the page name against
 * the declared list and asks GuideConfig.shouldShow for a ready page. It adds that page's image to
 * the decor view, and after a delay swaps the window callback so that input dismisses the overlay
 * and deletes the page's stored record.
 */
package com.selsavex.android.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

/**
 * 欢迎引导页
 */
public class Guide {

	/**
	 * Set by init; GuideConfig reaches the Context through this field, so any of its calls made
	 * before init throw a NullPointerException.
	 */
	static Guide instance;

	private Context context;

	/**
	 * Synchronized so concurrent init calls run one at a time; a second call replaces the instance
	 * and starts another status check.
	 */
	public synchronized static void init(Application context) {
		Log.i("", "Guide init");
		Guide.instance = new Guide();
		instance.context = context;
		// Must follow the context assignment, because setImage writes through
		// GuideConfig.getSharedPreferences, which reads Guide.instance.
		initScreenSize(context);

		// checkStatus blocks on HTTP requests, so it runs on its own thread instead of the
		// caller's.
		new Thread() {
			public void run() {
				super.run();
				GuideAPI.checkStatus();
			}
		}.start();
	}

	Context getContext() {
		return context;
	}

	/** 设置Debug模式 */
	public static void isPrintLog(boolean isPrint) {
		// true lowers the level to VERBOSE so everything is printed; false raises it to ERROR.
		Log.LEVEL = isPrint ? Log.VERBOSE : Log.ERROR;
	}

	static void initScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// A 480-pixel-wide screen stores SMALL_IMAGE. A wider screen writes nothing, so any
		// earlier stored value stays, and getImageSize otherwise defaults to BIG_IMAGE.
		if (dm.widthPixels <= 640) {
			GuideConfig.setImage(GuideConfig.SMALL_IMAGE);
		}
	}

	/** 显示欢迎界面 */
	public static void onPageStart(final Activity activity,
			final String pageName) {
		if (activity == null) {
			throw new NullPointerException("the activity can not be null");
		}
		// A non-null name that is not in the declared page array also throws here, not only a null
		// one.
		if (pageName == null || !GuideConfig.contains(pageName)) {
			throw new NullPointerException("the pageName can not be null "
					+ "or the Config in string.xml do not contains");
		}

		// Null when the page is disabled, outside its time window, or its image is not downloaded
		// yet; in the last case shouldShow starts a download, so a later call can show it.
		GuidePage page = GuideConfig.shouldShow(pageName);
		if (page != null) {
			Log.i("有显示");
			final ViewGroup decorView = (ViewGroup) activity
					.getWindow() // NOSONAR
					.getDecorView(); // NOSONAR
			final ImageView guideView = getGuideView(activity, page); // NOSONAR

			if (guideView != null) {
				decorView.addView(guideView);

				// The 500 ms delay postpones attaching the dismiss handlers, so input in that
				// window still reaches the activity's own callback.
				decorView.postDelayed(new Runnable() {
					@Override
					public void run() {

						guideView
								.setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v,
											MotionEvent event) {
										decorView.removeView(v);
										GuidePage.Delete(GuideConfig
												.getSharedPreferences(),
												pageName);
										activity.getWindow().setCallback(
												activity); // NOSONAR
										return true;
									}
								});

						// Replaces the activity as the window callback while the overlay is up.
						// Only touch and back-key events are acted on. Every other dispatch or
						// menu method returns false or null without forwarding, and lifecycle
						// notifications are ignored.
						activity.getWindow().setCallback(new Window.Callback() {
							@Override
							public ActionMode onWindowStartingActionMode(
									ActionMode.Callback callback) {
								return null;
							}

							@Override
							public void onWindowFocusChanged(boolean hasFocus) {
							}

							@Override
							public void onWindowAttributesChanged(
									WindowManager.LayoutParams attrs) {
							}

							@Override
							public boolean onSearchRequested() {
								return false;
							}

							@Override
							public boolean onSearchRequested(android.view.SearchEvent searchEvent) {
								return false;
							}

							@Override
							public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
								return null;
							}

							@Override
							public boolean onPreparePanel(int featureId,
									View view, Menu menu) {
								return false;
							}

							@Override
							public void onPanelClosed(int featureId, Menu menu) {
							}

							@Override
							public boolean onMenuOpened(int featureId, Menu menu) {
								return false;
							}

							@Override
							public boolean onMenuItemSelected(int featureId,
									MenuItem item) {
								return false;
							}

							@Override
							@SuppressLint("MissingSuperCall")
							// NOSONAR
							public void onDetachedFromWindow() {
							}

							@Override
							public View onCreatePanelView(int featureId) {
								return null;
							}

							@Override
							public boolean onCreatePanelMenu(int featureId,
									Menu menu) {
								return false;
							}

							@Override
							public void onContentChanged() {
							}

							@Override
							public void onAttachedToWindow() {
							}

							@Override
							public void onActionModeStarted(ActionMode mode) {
							}

							@Override
							public void onActionModeFinished(ActionMode mode) {
							}

							@Override
							public boolean dispatchTrackballEvent(
									MotionEvent event) {
								return false;
							}

							// Any touch action, not just a press, dismisses the overlay. Returning
							// true consumes the event, and deleting the stored record means
							// shouldShow returns nothing for this page until checkStatus saves it
							// again.
							@Override
							public boolean dispatchTouchEvent(MotionEvent event) {
								// 触摸后即刻取消显示
								decorView.removeView(guideView);
								GuidePage.Delete(
										GuideConfig.getSharedPreferences(),
										pageName);
								// Restoring the activity as the callback returns later input to
								// its normal handling.
								activity.getWindow().setCallback(activity); // NOSONAR
								Log.d("触摸取消显示");
								return true;
							}

							@Override
							public boolean dispatchPopulateAccessibilityEvent(
									AccessibilityEvent event) {
								return false;
							}

							@Override
							public boolean dispatchKeyShortcutEvent(
									KeyEvent event) {
								return false;
							}

							@Override
							public boolean dispatchKeyEvent(KeyEvent event) {
								// Only the back key dismisses; any other key returns false without
								// reaching the activity.
								if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // NOSONAR
									decorView.removeView(guideView);
									GuidePage.Delete(
											GuideConfig.getSharedPreferences(),
											pageName);
									activity.getWindow().setCallback(activity);
									Log.d("back 键取消显示");
									return true;
								}
								return false;
							}

							@Override
							public boolean dispatchGenericMotionEvent(
									MotionEvent event) {
								return false;
							}
						});

					}
				}, 500);
			}
		}

	}

	/**
	 * Builds a transparent view that fills its parent; CENTER_INSIDE shrinks a larger bitmap to
	 * fit without cropping and keeps its aspect ratio.
	 */
	private static ImageView getGuideView(Context context, GuidePage page) {
		ImageView img = new ImageView(context);
		img.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		img.setBackgroundColor(Color.TRANSPARENT);
		img.setImageBitmap(IOUtil.getBitmap(page.getUrl()));
		return img;
	}

}

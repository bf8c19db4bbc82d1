/*
 * Reads and writes the guide's state in a private SharedPreferences file, and reads app data
 * through the Context stored by Guide.init. Page names come from a string-array resource whose id
 * the manifest gives as meta-data. shouldShow weighs a page's stored record, the current time in
 * seconds, a download-complete flag and the presence of its image file to decide whether Guide may
 * display it. Writes use commit, so they finish before the setter returns.
 */
package com.selsavex.android.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** 配置文件 */
class GuideConfig {

	/**
	 * One file holds the page records, the sync value, the per-page completion flags and the image
	 * size.
	 */
	private static final String GUIDE_SHARE = "GuidePage.Config";

	private static final String GUIDE_PAGES = "Guide_Page";

	final static int BIG_IMAGE = 0;

	final static int SMALL_IMAGE = 1;

	static SharedPreferences getSharedPreferences() {
		return Guide.instance.getContext()
				.getSharedPreferences(GUIDE_SHARE, Context.MODE_PRIVATE); // NOSONAR
	}


	static String getAppName() {
		Context context = Guide.instance.getContext();
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	static String getAppVersion() {
		Context context = Guide.instance.getContext();
		// Returned as "" when the package lookup fails.
		String version = "";
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	static String getString(String name) {
		return getSharedPreferences().getString(name, "");
	}

	static long getLong(String name) {
		return getSharedPreferences().getLong(name, 0);
	}

	static String[] getPages() {
		String[] pages = null;
		try {
			ApplicationInfo appInfo = Guide.instance.getContext()
					.getPackageManager()
					.getApplicationInfo(
							Guide.instance.getContext().getPackageName(),
							PackageManager.GET_META_DATA);
			// 以string-array 方式提供
			int id = appInfo.metaData == null ? 0 : appInfo.metaData.getInt(GUIDE_PAGES);
			if (id != 0) {
				pages = Guide.instance.getContext().getResources()
						.getStringArray(id);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pages;
	}

	static boolean contains(String pageName) {
		String[] pages = getPages();
		// A null page array yields false; names must match exactly, including case.
		for (int i = 0; pages != null && i < pages.length; i++) {
			if (pages[i].equals(pageName)) {
				return true;
			}
		}

		return false;
	}

	static GuidePage shouldShow(final String pageName) {
		GuidePage page = GuidePage.getPage(getSharedPreferences(), pageName);
		// Checks run in order: enabled, non-empty URL, start reached, end not reached, image
		// complete and on disk. For example, with start 1000 and end 2000, time 1999 passes while
		// time 2000 deletes the record.
		if (!page.isEnable()) {
			Log.d("===================>>off");
			return null;
		}

		String url = page.getUrl();
		if (url != null && !"".equals(url)) {
			// The current time is taken in seconds, the unit in which the stored start and end are
			// compared.
			long time = System.currentTimeMillis() / 1000;
			if (time < page.getStart()) {
				Log.e("还没开始");
				return null;
			}

			if (time >= page.getEnd()) {
				Log.e("过期" + time + "  ==  " + page.getEnd());
				GuidePage.Delete(getSharedPreferences(), pageName);
				return null;
			}
			Log.d(String.valueOf(getBoolean(String.format("%s.Complete",pageName)) &&
					IOUtil.getImageFile(url).exists()));
			if (getBoolean(String.format("%s.Complete",pageName)) && IOUtil.getImageFile(url).exists()) {
				return page;
			}
			// A missing image starts a background download and returns null now; a later call can
			// succeed once the completion flag is set.
			new Thread() {
				public void run() {
					super.run();
					GuideAPI.imageDownload(page);
				}
			}.start();
		}

		return null;
	}

	static boolean getBoolean(String name) {
		return getSharedPreferences().getBoolean(name, false);
	}

	static void set(String name, String value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString(name, value);
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();
	}

	static void set(String name, boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(name, value);
		editor.commit();
	}

	static void set(String name, int value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putInt(name, value);
		editor.commit();
	}

	static void setImage(int size) {
		set("imagesize", size);
	}

	/**
	 * Defaults to BIG_IMAGE until Guide.initScreenSize stores SMALL_IMAGE.
	 */
	static int getImageSize() {
		return getSharedPreferences().getInt("imagesize", BIG_IMAGE);
	}
}

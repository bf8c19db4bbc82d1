/*
 * Talks to the guide server over HTTP through one shared Apache client. checkStatus asks for the
 * app's page state and handles three cases. A 200 body is a JSON array of pages, each saved to
 * preferences and then either given its image download or deleted. A 402 leads to upLoadPage
 * reporting the declared page names in a signed query, and other codes are logged. URL_CONNECT
 * holds the URLs with a request in progress, so a repeated call for the same URL returns at once.
 * The calls block and are started from threads created in Guide and GuideConfig.
 */
package com.selsavex.android.guide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** API鉴权，网络请求 */
class GuideAPI {

	final static String HOST = "http://guide-api.example/";

	final static String PATH = "api/";

	private static final HttpClient client = new DefaultHttpClient();

	/**
	 * Used as a set of in-flight URLs, with key and value both the URL. Every access is
	 * synchronized on the map itself so check-then-put is atomic.
	 */
	private static Map<String, String> URL_CONNECT = new HashMap<String, String>();

	/**
	 * check the status of the app is latest or not<br/>
	 * 检查服务器的欢迎页数据状态
	 * */
	static void checkStatus() {
		Log.d("checkStatus");
		String param = "app=%s&sync=%s&version=%s";
		// With app label "Demo", no stored sync (0) and version "1.0", the query becomes
		// ?app=Demo&sync=0&version=1.0; the values are not URL-encoded.
		String url = String.format(HOST + PATH + "?" + param,
				GuideConfig.getAppName(), GuideConfig.getLong("sync"),
				GuideConfig.getAppVersion());
		HttpGet httpGet = new HttpGet(url);
		Log.d(httpGet.getURI());
		// Check and put happen in one synchronized block, so two threads with the same URL cannot
		// both pass.
		synchronized (URL_CONNECT) {
			if (URL_CONNECT.get(url) != null) {
				Log.d("url" + url + " is connecting");
				return;
			}
			URL_CONNECT.put(url, url);

		}

		try {
			HttpResponse response = client.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			Log.d(response.getStatusLine());
			switch (statusCode) {
			case 200:
				status200(response);
				break;
			// 304 means nothing changed, so local pages are left as they are.
			case 304:
				break;
			case 402:
				// The body is consumed before upLoadPage reuses the same client for another
				// request.
				response.getEntity().consumeContent();
				upLoadPage(GuideConfig.getPages());
				break;
			default:
				Log.e("request is failed(请求网络错误) StatusCode = " + statusCode);
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		synchronized (URL_CONNECT) {
			// Removing the URL lets a later checkStatus with the same parameters run again.
			URL_CONNECT.remove(url);
		}

	}

	/**
	 * Reads the whole body into a string and overwrites each page's local record. It downloads
	 * images for enabled pages on this same thread and deletes disabled ones. An exception stops
	 * the loop but keeps the pages already handled.
	 */
	private static void status200(HttpResponse response) {
		try {
			InputStream is = response.getEntity().getContent();
			String json = IOUtil.InputStreamTOString(is);
			Log.d("json = " + json);
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o = jsonArray.getJSONObject(i);
				GuidePage page = GuidePage.Build(o);
				page.saveToPrefrence(GuideConfig.getSharedPreferences()); // 覆盖当前本地配置
				Log.d(i + "==========");

				if (page.isEnable()) {
					imageDownload(page); // 下载欢迎界面的图片
				} else {
					GuidePage.Delete(GuideConfig.getSharedPreferences(),
							page.getName());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	static void upLoadPage(String[] pages) {
		if (pages == null) {
			Log.e("pages is null");
			return;
		}
		String params = "app=%s&page=%s&sync=%s&version=%s";
		StringBuilder pBuilder = new StringBuilder();
		// Joins the names with commas and then drops the trailing one, so {"home","mine"} becomes
		// "home,mine".
		for (int i = 0; i < pages.length; i++) {
			pBuilder.append(pages[i]).append(",");
		}
		params = String.format(params, GuideConfig.getAppName(),
				pBuilder.substring(0, pBuilder.length() - 1),
				GuideConfig.getLong("sync"), GuideConfig.getAppVersion());
		// The digest covers the exact parameter string plus a fixed suffix and is appended as the
		// last query parameter.
		String sign = IOUtil.md5(params + "SIGN_SALT_PLACEHOLDER");
		HttpGet request = new HttpGet(HOST + PATH + "?" + params + "&sign="
				+ sign);
		Log.d(request.getURI());
		try {
			HttpResponse response = client.execute(request);
			Log.d(response.getStatusLine());
			response.getEntity().consumeContent();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static void imageDownload(final GuidePage page) {

		String url = page.getUrl();
		HttpGet request; //GET
		InputStream is = null;
		ByteArrayOutputStream os = null;

		// The page's image URL serves as the in-flight key, so overlapping downloads of one image
		// are skipped.
		synchronized (URL_CONNECT) {
			if (URL_CONNECT.containsKey(url)) {
				Log.e("url:" + url + " is connecting");
				return;
			}
			URL_CONNECT.put(url, url);
		}

		try {
			request = new HttpGet(url);
			Log.i("start download image, url = " + request.getURI());

			HttpResponse response = client.execute(request);
			Log.d(response.getStatusLine());
			int statusCode = response.getStatusLine().getStatusCode();
			switch (statusCode) {
			case 200:
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				os = new ByteArrayOutputStream();
				// The body is copied into memory in 1024-byte chunks before being handed to
				// IOUtil.saveImage.
				byte[] buffer = new byte[1024]; // 1kb
				int len = -1;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}

				Log.i("image download Complete, url = " + url);
				// The completion flag is set only when the save succeeds, so a failed save leaves
				// it false and shouldShow starts the download again.
				if (IOUtil.saveImage(url, os)) {
					GuideConfig.set(String.format("%s.Complete", page.getName()), true);
					// 保存图片成功
				}
				break;
			default:
				Log.e("download image failed, url = " + url);
				response.getEntity().consumeContent();
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing here runs on success, on failure and on non-200 replies; unopened streams
			// stay null and are skipped.
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		synchronized (URL_CONNECT) {
			URL_CONNECT.remove(url);
		}
	}

}

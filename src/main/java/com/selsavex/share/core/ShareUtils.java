/*
 * Starts share and authorization flows by launching a platform-specific activity, then routes that
 * activity's result back to the caller's listener. Each launch creates a random UUID. It stores
 * the caller's callback under that UUID in a static map and passes the UUID in the intent. The
 * activity reports back through setCallBack with the UUID, which fires the callback and removes
 * the entry. When the ShareModel has a shareUrl, the launch waits for an HTTP request built by
 * getTask and goes ahead only if that request succeeds. The WeChat paths first check the client on
 * the device and stop with a toast when it is missing or too old.
 */
package com.selsavex.share.core;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.selsavex.share.http.HttpUtils;
import com.selsavex.share.http.Task;
import com.selsavex.share.obj.AuthCallBack;
import com.selsavex.share.obj.CallBackKeeper;
import com.selsavex.share.obj.MSG;
import com.selsavex.share.obj.ShareCallBack;
import com.selsavex.share.obj.ShareModel;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.utils.SystemUtils;

import java.util.HashMap;
import java.util.UUID;

public class ShareUtils {
	/**
	 * Lowest value of getWXAppSupportAPI() that the installed client must report before a timeline
	 * share is attempted.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Pending callbacks keyed by the UUID sent in each launch intent. An entry exists only when a
	 * non-null callback was given, and the first setCallBack for its key removes it.
	 */
	private static HashMap<String, CallBackKeeper> map = new HashMap<String, CallBackKeeper>();
	
	/*
	 * 对各平台的KEY与SECRET,URL_CALLBACK进行初始化
	 */
	public static final void shareInit(Context context) {
		KeyParams.init(context);
		// Clearing drops every pending callback, so an activity still open from an earlier launch
		// later reports to no one.
		map.clear();
	}
	
	/*
	 * 分享到新浪微博
	 */
	public static final void shareToSinaWB(final Context context, final ShareModel shareModel,final ShareCallBack shareCallBack) {
		// With a shareUrl, the activity is started only from the HTTP callback after the request
		// succeeds. getTask is evaluated here, before doRequest runs, and it needs shareUrl to be
		// non-null.
		if(shareModel.shareUrl != null) {
			HttpUtils.doRequest(context, new HttpUtils.HttpCallBack(){
				@Override
				public void onPostExecute(Task result) {
					// A null result, or one without isRequestSuccess, is reported as shareFailed
					// with type 3 and no activity is started. On success the activity gets the
					// original shareModel, not anything from the response.
					if(result!=null&&result.isRequestSuccess){
						Intent intent = new Intent(context,JiaSinaUI.class);
						String uuid=UUID.randomUUID().toString();
						intent.putExtra("shareModel", shareModel);
						intent.putExtra("uuid", uuid);
						// Without a callback no map entry is made, so the activity's later report
						// has nowhere to go.
						if(shareCallBack!=null){
							CallBackKeeper mCallBackKeeper = new CallBackKeeper();
							mCallBackKeeper.mShareCallBack=shareCallBack;
							map.put(uuid, mCallBackKeeper);
						}
						context.startActivity(intent);
					}else{
						if(shareCallBack!=null){
							MSG errorMsg = new MSG();
							errorMsg.type = 3;
							errorMsg.msg = "获取统计链接失败";
							shareCallBack.shareFailed(errorMsg);
						}
					}
				}
			},getTask(context, shareModel, "tsina"));
		} else {
			// Without a shareUrl no request is made and the activity starts at once.
			Intent intent = new Intent(context,JiaSinaUI.class);
			String uuid=UUID.randomUUID().toString();
			intent.putExtra("shareModel", shareModel);
			intent.putExtra("uuid", uuid);
			if(shareCallBack!=null){
				CallBackKeeper mCallBackKeeper = new CallBackKeeper();
				mCallBackKeeper.mShareCallBack=shareCallBack;
				map.put(uuid, mCallBackKeeper);
			}
			context.startActivity(intent);
		}
	}
	
	/*
	 * SINA微博授权
	 */
	public static final void sinaAuth(Context context,AuthCallBack mAuthCallBack) {
		// Authorization reuses JiaSinaUI with isAuth set and no shareModel. The AuthCallBack later
		// receives whatever MSG the activity reports.
		Intent intent = new Intent(context,JiaSinaUI.class);
		intent.putExtra("isAuth", true);
		String uuid=UUID.randomUUID().toString();
		intent.putExtra("uuid", uuid);
		if(mAuthCallBack!=null){
			CallBackKeeper mCallBackKeeper = new CallBackKeeper();
			mCallBackKeeper.mAuthCallBack=mAuthCallBack;
			map.put(uuid, mCallBackKeeper);
		}
		context.startActivity(intent);
	}
	
	/**
	 * 分享到QQ空间
	 */
	public static final void shareToQzone(final Context context,final ShareModel shareModel,
			final ShareCallBack shareCallBack) {
		// Same flow as shareToSinaWB, but it launches JiaQZoneUI and tags the request with source
		// qzone.
		if(shareModel.shareUrl != null) {
			HttpUtils.doRequest(context, new HttpUtils.HttpCallBack(){
				@Override
				public void onPostExecute(Task result) {
					if(result!=null&&result.isRequestSuccess){
						Intent intent = new Intent(context,JiaQZoneUI.class);
						String uuid=UUID.randomUUID().toString();
						intent.putExtra("shareModel", shareModel);
						intent.putExtra("uuid", uuid);
						if(shareCallBack!=null){
							CallBackKeeper mCallBackKeeper = new CallBackKeeper();
							mCallBackKeeper.mShareCallBack=shareCallBack;
							map.put(uuid, mCallBackKeeper);
						}
						context.startActivity(intent);
					}else{
						if(shareCallBack!=null){
							MSG errorMsg = new MSG();
							errorMsg.type = 3;
							errorMsg.msg = "获取统计链接失败";
							shareCallBack.shareFailed(errorMsg);
						}
					}
				}
			},getTask(context, shareModel, "qzone"));
		} else {
			Intent intent = new Intent(context,JiaQZoneUI.class);
			String uuid=UUID.randomUUID().toString();
			intent.putExtra("shareModel", shareModel);
			intent.putExtra("uuid", uuid);
			if(shareCallBack!=null){
				CallBackKeeper mCallBackKeeper = new CallBackKeeper();
				mCallBackKeeper.mShareCallBack=shareCallBack;
				map.put(uuid, mCallBackKeeper);
			}
			context.startActivity(intent);
		}
	}

	/*
	 * 分享到微信好友（分享图文），推荐使用webPage
	 */
	public static final void shareToWeChatFriends(final Context context,final ShareModel shareModel,final ShareCallBack shareCallBack) {
		// If the client is missing, the user sees a toast and nothing else happens: no request, no
		// activity and no callback.
		if (checkWeiChatStatus(context)) {
			if(shareModel.shareUrl != null) {
				HttpUtils.doRequest(context, new HttpUtils.HttpCallBack(){
					@Override
					public void onPostExecute(Task result) {
						if(result!=null&&result.isRequestSuccess){
							Intent intent = new Intent();
							// Targets an activity named wxapi.WXEntryActivity inside the calling
							// app's own package, so the host app has to declare that class or
							// startActivity throws.
							intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
							String uuid=UUID.randomUUID().toString();
							intent.putExtra("shareModel", shareModel);
							intent.putExtra("uuid", uuid);
							if(shareCallBack!=null){
								CallBackKeeper mCallBackKeeper = new CallBackKeeper();
								mCallBackKeeper.mShareCallBack=shareCallBack;
								map.put(uuid, mCallBackKeeper);
							}
							context.startActivity(intent);
						}else{
							if(shareCallBack!=null){
								MSG errorMsg = new MSG();
								errorMsg.type = 3;
								errorMsg.msg = "获取统计链接失败";
								shareCallBack.shareFailed(errorMsg);
							}
						}
					}
				},getTask(context, shareModel, "weixin"));
			} else {
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
				String uuid=UUID.randomUUID().toString();
				intent.putExtra("shareModel", shareModel);
				intent.putExtra("uuid", uuid);
				if(shareCallBack!=null){
					CallBackKeeper mCallBackKeeper = new CallBackKeeper();
					mCallBackKeeper.mShareCallBack=shareCallBack;
					map.put(uuid, mCallBackKeeper);
				}
				context.startActivity(intent);
			}
		}
	}

	/*
	 * 分享到微信朋友圈（分享图文），推荐使用webPage
	 */
	public static final void shareToWeChatCircle(final Context context,final ShareModel shareModel,final ShareCallBack shareCallBack) {
		// Unlike the friends path, this one also needs the client's supported API level to reach
		// TIMELINE_SUPPORTED_VERSION.
		if (checkWeiChatCircleStatus(context)) {
			if(shareModel.shareUrl != null) {
				HttpUtils.doRequest(context, new HttpUtils.HttpCallBack(){
					@Override
					public void onPostExecute(Task result) {
						if(result!=null&&result.isRequestSuccess){
							Intent intent = new Intent();
							intent.setClassName(context.getPackageName(),context.getPackageName() + ".wxapi.WXEntryActivity");
							String uuid=UUID.randomUUID().toString();
							intent.putExtra("shareModel", shareModel);
							// shareToCircle tells the receiving activity to post to the timeline
							// scene instead of a chat.
							intent.putExtra("shareToCircle", true);
							intent.putExtra("uuid", uuid);
							if(shareCallBack!=null){
								CallBackKeeper mCallBackKeeper = new CallBackKeeper();
								mCallBackKeeper.mShareCallBack=shareCallBack;
								map.put(uuid, mCallBackKeeper);
							}
							context.startActivity(intent);
						}else{
							if(shareCallBack!=null){
								MSG errorMsg = new MSG();
								errorMsg.type = 3;
								errorMsg.msg = "获取统计链接失败";
								shareCallBack.shareFailed(errorMsg);
							}
						}
					}
				},getTask(context, shareModel, "weixin"));
			} else {
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(),context.getPackageName() + ".wxapi.WXEntryActivity");
				String uuid=UUID.randomUUID().toString();
				intent.putExtra("shareModel", shareModel);
				intent.putExtra("shareToCircle", true);
				intent.putExtra("uuid", uuid);
				if(shareCallBack!=null){
					CallBackKeeper mCallBackKeeper = new CallBackKeeper();
					mCallBackKeeper.mShareCallBack=shareCallBack;
					map.put(uuid, mCallBackKeeper);
				}
				context.startActivity(intent);
			}
		}
	}

	private static final boolean checkWeiChatStatus(Context context) {
		// A fresh IWXAPI is created only to ask whether the client is installed; nothing is
		// registered here.
		IWXAPI api = WXAPIFactory.createWXAPI(context,KeyParams.getInstance().weiChatAppId, false);
		boolean installed = api.isWXAppInstalled();
		if (!installed) {
			Toast.makeText(context, "您的设备没有安装微信客户端!", Toast.LENGTH_SHORT).show();
		}
		return installed;
	}
	
	private static final boolean checkWeiChatCircleStatus(Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context,KeyParams.getInstance().weiChatAppId, false);
		if (api.isWXAppInstalled()) {
			int wxSdkVersion = api.getWXAppSupportAPI();
			// An installed but older client gets a different toast from a missing one, and both
			// cases return false.
			if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
				return true;
			} else {
				Toast.makeText(context, "您的微信客户端版本不支持此功能,请更新微信新版本!", Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {
			Toast.makeText(context, "您的设备没有安装微信客户端!", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * Called by the launched activities. It looks up the UUID, fires whichever callbacks the
	 * keeper holds and then removes the entry. A null or unknown key does nothing. msg may be null
	 * on success.
	 */
	static final void setCallBack(String key,boolean isOk,MSG msg){
		CallBackKeeper mCallBackKeeper = map.get(key);
		if(mCallBackKeeper!=null){
			ShareCallBack mShareCallBack = mCallBackKeeper.mShareCallBack;
			AuthCallBack mAuthCallBack = mCallBackKeeper.mAuthCallBack;
			// Both callbacks are tried. A keeper made by sinaAuth holds only an auth callback, so
			// isOk has no effect on it.
			setShareCallBack(isOk,mShareCallBack, msg);
			setAuthCallBack(mAuthCallBack, msg);
			// Removing the entry after firing makes each callback one-shot, so a second report for
			// the same UUID finds nothing.
			map.remove(key);
		}
	}
	
	private static void setShareCallBack(boolean isOk,ShareCallBack mShareCallBack,MSG msg) {
		if(mShareCallBack!=null){
			if(isOk){
				mShareCallBack.shareSuccess();
			}else{
				mShareCallBack.shareFailed(msg);
			}
		}
	}
	
	/**
	 * authBack receives only msg and no success flag, so the auth listener has to judge the
	 * outcome from the MSG.
	 */
	private static final void setAuthCallBack(AuthCallBack mAuthCallBack, MSG msg) {
		if(mAuthCallBack!=null){
			mAuthCallBack.authBack(msg);
		}
	}
	
	/**
	 * Builds the request whose url parameter is shareUrl with tracking fields appended. For
	 * example, shareUrl page?id=1 with source qzone gives
	 * page?id=1&_jiashare_source=qzone&_jiashare_platform=APP_Android&_jiashare_app_name= followed
	 * by the app name. _jiashare_user and _jiashare_page_name are added only when those fields are
	 * non-null.
	 */
	private static Task getTask(Context context, ShareModel shareModel, String source) {
		Task task = new Task();
		task.taskHttpTpye = 2;
		task.shareModel = shareModel;
		task.taskUrl = "http://stats.example/index.php";
		HashMap<String, String> params = new HashMap<String, String>();
		StringBuffer sb = new StringBuffer();
		// Joins with & when shareUrl already has a query string and with ? otherwise. A shareUrl
		// of page would give page?_jiashare_source=...
		sb.append(shareModel.shareUrl + (shareModel.shareUrl.contains("?") ? "&" : "?"));
		sb.append("_jiashare_source=");
		sb.append(source);
		sb.append("&_jiashare_platform=APP_Android");
		sb.append("&_jiashare_app_name=");
		sb.append(SystemUtils.getAppName(context));
		if (shareModel.userId != null) {
			sb.append("&_jiashare_user=");
			sb.append(shareModel.userId);
		}
		if (shareModel.sharePageName != null) {
			sb.append("&_jiashare_page_name=");
			sb.append(shareModel.sharePageName);
		}
		params.put("url", sb.toString());
		task.taskParam = params;
		return task;
	}
	
}

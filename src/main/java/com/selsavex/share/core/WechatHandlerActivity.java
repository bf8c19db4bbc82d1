/*
 * Sends the ShareModel from the launching intent to WeChat as a web page, image or text message,
 * and reports the outcome to ShareUtils under the intent's uuid. onCreate reads the intent, builds
 * and sends one request, and for timeline shares reports success right away. Chat shares get their
 * result later: WeChat's reply reaches onNewIntent, and handleIntent routes it to onResp. The
 * isFirst flag makes the activity close on its first resume after a pause. Every report goes
 * through shareFinished, which finishes the activity and then fires the stored callback.
 */
package com.selsavex.share.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.selsavex.share.obj.MSG;
import com.selsavex.share.obj.ShareModel;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;

public class WechatHandlerActivity  extends Activity implements IWXAPIEventHandler {
	// 网页分享缩略图的最大字节数
	private static final int THUMB_SIZE = 20480;
	private IWXAPI api;
	private boolean isShareToFriendCircle;
	/**
	 * Stays true until the first onPause; after that, any onResume closes the activity.
	 */
	private boolean isFirst=true;
	/**
	 * Key under which ShareUtils holds the caller's callback. When it is null or unknown, reports
	 * go nowhere.
	 */
	private String uuid;
	private ShareModel mShareModel;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent current, and handleIntent dispatches WeChat's reply to onResp.
		// The null check covers the case where api has not yet been set by onCreate.
		setIntent(intent);
		if(api!=null){
			api.handleIntent(intent, this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initWeiChat creates api before doShare sends, and initData fills the
		// model and flags that doShare reads.
		initWeiChat();
		initData();
		doShare();
		// Timeline shares count as successful as soon as the request is sent. isFinishing skips
		// this when doShare has already failed and reported, or found no model. If onResp reports
		// later as well, the UUID entry is already gone and that call does nothing.
		if(isShareToFriendCircle && !isFinishing()){
			shareFinished(true, null);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The user coming back from WeChat resumes the activity after a pause, so it closes. If no
		// response arrived, no callback fires.
		if(!isFirst){
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isFirst=false;
	}

	private void initWeiChat() {
		api = WXAPIFactory.createWXAPI(this,KeyParams.getInstance().weiChatAppId, false);
		api.registerApp(KeyParams.getInstance().weiChatAppId);
		api.handleIntent(getIntent(), this);
	}
	
	private void initData(){
		Intent intent = getIntent();
		isShareToFriendCircle=intent.getBooleanExtra("shareToCircle", false);
		uuid=intent.getStringExtra("uuid");
		mShareModel = intent.getParcelableExtra("shareModel");
	}
	
	private void doShare(){
		if (mShareModel==null) {
			// With no model the activity just closes and reports nothing, so the caller's entry
			// stays in the map.
			finish();
		} else {
			// Precedence: a shareUrl wins over imagePath, which wins over plain text taken from
			// title.
			if(mShareModel.shareUrl!=null){
				shareWebPage();
			}else if(mShareModel.imagePath!=null){
				shareImage();
			}else{
				shareText();
			}
		}
	}
	
	private void shareText(){
		WXTextObject textObj = new WXTextObject();
		textObj.text = mShareModel.title;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = mShareModel.title;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		if (isShareToFriendCircle) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		api.sendReq(req);
	}
	
	
	private void shareImage(){
		File file = new File(mShareModel.imagePath);
		// A missing file is reported as a type 3 failure, and nothing is sent to WeChat.
		if (!file.exists()) {
			String tip = "图片不存在";
			Toast.makeText(this,
					tip + " path = " + mShareModel.imagePath, Toast.LENGTH_SHORT)
					.show();
			MSG errorMsg = new MSG();
			errorMsg.type = 3;
			errorMsg.msg = tip;
			shareFinished(false, errorMsg);
		} else {
			WXImageObject imgObj = new WXImageObject();
			imgObj.setImagePath(mShareModel.imagePath);

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;

			Bitmap bmp = BitmapUtil.getBitmap(mShareModel.imagePath, 50, 50);
			msg.thumbData = BitmapUtil.bmpToByteArray(bmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			if (isShareToFriendCircle) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			} else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			api.sendReq(req);
		}
	}
	
	private void shareWebPage(){
		// A web page needs a thumbnail. imagePath is used when set, otherwise the drawable
		// applogoId; with neither, the share fails with type 3.
		if (mShareModel.imagePath == null&& mShareModel.applogoId == 0) {
			MSG errorMsg = new MSG();
			errorMsg.type = 3;
			errorMsg.msg = "缩略图不存在";
			shareFinished(false, errorMsg);
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = mShareModel.shareUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = mShareModel.title;
			msg.description = mShareModel.title;

			Bitmap thumb;
			if (mShareModel.imagePath != null) {
				thumb = BitmapUtil.getBitmap(mShareModel.imagePath, 50, 50);
			} else {
				thumb = BitmapFactory.decodeResource(getResources(),
						mShareModel.applogoId);
			}
			msg.thumbData = BitmapUtil.bmpToByteArray(thumb, true);
			// Thumbnail bytes above THUMB_SIZE (20480) are rejected here before sending, so an
			// oversized image fails with type 3.
			if (msg.thumbData.length > THUMB_SIZE) {
				MSG errorMsg = new MSG();
				errorMsg.type = 3;
				errorMsg.msg = "缩略图太大!";
				shareFinished(false, errorMsg);
			} else {
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				if (isShareToFriendCircle) {
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				} else {
					req.scene = SendMessageToWX.Req.WXSceneSession;
				}
				api.sendReq(req);
			}
		}
	}
	
	private String buildTransaction(final String type) {
		// The transaction id is the type followed by the current time in milliseconds, such as img
		// followed by the clock value.
		return (type == null) ? String.valueOf(System.currentTimeMillis()): (type + System.currentTimeMillis());
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Maps WeChat result codes to reports: ERR_OK is a success, a cancel gives type 4, auth
		// denied gives type 3 and any other code gives type 5.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:// 分享成功
			shareFinished(true, null);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:// 取消分享
			MSG msg = new MSG();
			msg.type = 4;
			msg.msg = "分享取消";
			shareFinished(false, msg);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:// 分享失败
			MSG errorMsg = new MSG();
			errorMsg.type = 3;
			errorMsg.msg = "分享失败";
			shareFinished(false, errorMsg);
			break;
		default:
			MSG unknownMsg = new MSG();
			unknownMsg.type = 5;
			unknownMsg.msg = "未知错误";
			shareFinished(false, unknownMsg);
			break;
		}

	}

	private void shareFinished(boolean isOk, MSG msg) {
		// finish only schedules the close, so the callback below still runs, on this activity's
		// thread.
		finish();
		ShareUtils.setCallBack(uuid, isOk, msg);
	}

}

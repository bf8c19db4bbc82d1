/*
 * Serves two modes chosen by the "isAuth" extra: Weibo SSO authorization, or sharing a ShareModel
 * as a Weibo multi-message. In auth mode SsoHandler.authorize runs with AuthListener, and the
 * result comes back through onActivityResult to authorizeCallBack. In share mode the share API is
 * registered and a request is sent on a fresh start. Weibo's reply arrives through onNewIntent, or
 * through the current Intent when the activity is recreated, and is handled in onResponse. Both
 * modes end in authOrShareFinished, which closes the activity and reports to
 * ShareUtils.setCallBack under the uuid from the Intent.
 */
package com.selsavex.share.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.selsavex.share.obj.AccessTokenKeeper;
import com.selsavex.share.obj.MSG;
import com.selsavex.share.obj.ShareLog;
import com.selsavex.share.obj.ShareModel;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

public class JiaSinaUI extends Activity implements IWeiboHandler.Response{
	/**
	 * Permission scope passed into every AuthInfo built here, for both authorization and sharing.
	 */
	public static final String SCOPE = 
			"email,direct_messages_read,direct_messages_write,"
			+"friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+"follow_app_official_microblog," + "invitation_write";

	private IWeiboShareAPI  mWeiboShareAPI = null;
	private SsoHandler mSsoHandler = null;
	private AuthInfo mAuthInfo = null;
	/**
	 * Read once from the Intent. Only the matching one of mSsoHandler or mWeiboShareAPI is
	 * created; the other stays null, which is why onNewIntent and onActivityResult check this
	 * flag.
	 */
	private boolean isJustAuth;
	private ShareModel shareModel;
	private String uuid;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(savedInstanceState);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// In auth mode mWeiboShareAPI was never created, so only share mode may handle a Weibo
		// response here.
		if(!isJustAuth)
			mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	private void init(Bundle savedInstanceState){
		initData(savedInstanceState);
		if(isJustAuth){
			ShareLog.log("新浪授权>>>>>>");
			mAuthInfo = new AuthInfo(this,KeyParams.getInstance().sinaAppKey, KeyParams.getInstance().sinaRedirectUrl, SCOPE);
			mSsoHandler = new SsoHandler(this, mAuthInfo);
			mSsoHandler.authorize(new AuthListener());
		}else{
			ShareLog.log("新浪分享>>>>>>");
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, KeyParams.getInstance().sinaAppKey);
			mWeiboShareAPI.registerApp();
			// A saved state means the activity was recreated while the share was pending. The
			// current Intent is treated as the reply instead of sending a second request.
			if (savedInstanceState != null) {
				mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
			} else {
				doShare();
			}
		}
	}
		
	private void initData(Bundle savedInstanceState){
		Intent intent = getIntent();
		isJustAuth = intent.getBooleanExtra("isAuth", false);
		uuid = intent.getStringExtra("uuid");
		shareModel = intent.getParcelableExtra("shareModel");
	}
	private void doShare(){
		if(shareModel == null || mWeiboShareAPI == null){
			finish();
			return;
		}
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Each part is attached only when its source field is set. For example, a model with
        // shareUrl and title but no imagePath yields a web page and text with no image object.
        if(shareModel.shareUrl != null)//分享网页
    		weiboMessage.mediaObject = getWebpageObj();        
        if(shareModel.imagePath != null)//分享图片
        	weiboMessage.imageObject = getImageObj();
        if(shareModel.title != null)//分享文字
        	weiboMessage.textObject = getTextObj();
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        AuthInfo authInfo = new AuthInfo(this,KeyParams.getInstance().sinaAppKey, KeyParams.getInstance().sinaRedirectUrl, SCOPE);
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
        // If nothing has been stored yet, an empty token is passed.
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        ShareLog.log(KeyParams.getInstance().sinaAppKey +"   "+ KeyParams.getInstance().sinaRedirectUrl);
        // This listener only logs and stores a refreshed token. It neither closes the activity nor
        // reports back; the share outcome is reported through onResponse.
        mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
        	
			@Override
			public void onWeiboException(WeiboException e) {
				ShareLog.log("WeiboAuthListener分享异常!!!!!!!!!!!!!!!!!!!");
			}
			
			@Override
			public void onComplete(Bundle values) {
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(values);
                AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                ShareLog.log("WeiboAuthListener分享成功!!!!!!!!!!!!!!!!!!!");
			}
			
			@Override
			public void onCancel() {
				ShareLog.log("WeiboAuthListener分享取消!!!!!!!!!!!!!!!!!!!");
			}
		});
	}
	@Override
	public void onResponse(BaseResponse baseResp) {
		// 0: ok, 1: cancel, 2: fail
		switch (baseResp.errCode) {
        case 0:
        	ShareLog.log("回调成功!!!!!!!!!!!!!!!!!!!");
        	authOrShareFinished(true, null);
        	break;
        case 1:
        	ShareLog.log("回调取消!!!!!!!!!!!!!!!!!!!");
        	MSG shareMSG = new MSG();
			shareMSG.type = 4;
			shareMSG.msg = "分享取消";
			authOrShareFinished(false, shareMSG);
            break;
        case 2:
        	ShareLog.log("回调失败!!!!!!!!!!!!!!!!!!!");
        	MSG errorMsg = new MSG();
			errorMsg.type = 3;
			errorMsg.msg = baseResp.errMsg;
			authOrShareFinished(false, errorMsg);
            break;
        }
	}
	
	private TextObject getTextObj(){
		TextObject textObject = new TextObject();
		textObject.text = shareModel.title;
		return textObject;
	}

    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        imageObject.imagePath = shareModel.imagePath;
        imageObject.title = shareModel.title;
        return imageObject;
    }
	/**
	 * The description repeats the title. The thumbnail comes from imagePath scaled through
	 * BitmapUtil.getBitmap with 50 and 50, or else from the app logo resource run through
	 * BitmapUtil.compress.
	 */
	private WebpageObject getWebpageObj(){
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = shareModel.title;
		mediaObject.description = shareModel.title;
		mediaObject.actionUrl = shareModel.shareUrl;
		if(shareModel.imagePath != null){
			mediaObject.setThumbImage(BitmapUtil.getBitmap(shareModel.imagePath, 50, 50));
		}
		else{
			mediaObject.setThumbImage(BitmapUtil.compress(BitmapFactory.decodeResource(getResources(), 
					shareModel.applogoId)));
		}
		mediaObject.defaultText = "齐家App分享";
		return mediaObject;
	}
	
	/**
	 * Turns the SSO result into an MSG. A valid session is first saved, then reported as type 2
	 * with token, expiry time and uid. An invalid session is reported as type 1 carrying the
	 * bundle's "code" value.
	 */
	private class AuthListener implements WeiboAuthListener {
        
		@Override
        public void onComplete(Bundle values) {
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(JiaSinaUI.this, mAccessToken);
                MSG msg = new MSG();
                msg.type = 2;
                msg.msg = "授权成功";
                msg.mAuthBackInfo = new MSG.AuthBackInfo();
                msg.mAuthBackInfo.token = mAccessToken.getToken();
                msg.mAuthBackInfo.expires_in = mAccessToken.getExpiresTime();
                msg.mAuthBackInfo.uid = mAccessToken.getUid();
                
                authOrShareFinished(true, msg);
            } else {
                MSG msg = new MSG();
                msg.type = 1;
                msg.msg = values.getString("code");
                authOrShareFinished(false, msg);
            }
        }

        @Override
        public void onCancel() {
        	// Type 4 matches the share-cancel MSG in onResponse and in JiaQZoneUI.
        	MSG msg = new MSG();
            msg.type = 4;
            msg.msg = "授权取消";
            
            authOrShareFinished(false, msg);
        }

        @Override
        public void onWeiboException(WeiboException e) {
        	MSG msg = new MSG();
            msg.type = 3;
            msg.msg = e.getMessage();
            
            authOrShareFinished(false, msg);
        }
    }
	
	private void authOrShareFinished(boolean isOk, MSG msg){
		// finish() does not end this call, so the callback still runs after it.
		finish();
		ShareUtils.setCallBack(uuid, isOk, msg);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only auth mode has an SsoHandler. Forwarding the result is what lets AuthListener
        // receive the SSO outcome.
        if(isJustAuth && mSsoHandler != null)
        	mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

}

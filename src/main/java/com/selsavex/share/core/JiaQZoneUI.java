/*
 * Shares a ShareModel to Qzone through the Tencent SDK and reports the outcome to
 * ShareUtils.setCallBack under the uuid taken from the launching Intent. onCreate reads the
 * extras, creates the Tencent client and checks whether the QQ package is installed, which decides
 * how doShare sends. With QQ present, a listener waits for the SDK result, which reaches it
 * because onActivityResult hands results back to the Tencent client. Without QQ, success is
 * reported right away.
 */
package com.selsavex.share.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.selsavex.share.obj.MSG;
import com.selsavex.share.obj.ShareModel;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class JiaQZoneUI extends Activity{
	
	private Tencent mTencent;
	private ShareModel shareModel;
	private String uuid;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(savedInstanceState);
	}
	
	private void init(Bundle savedInstanceState){
		initData(savedInstanceState);
		// Created before doShare runs, since both share branches call it; onActivityResult still
		// null-checks it.
		mTencent = Tencent.createInstance(KeyParams.getInstance().qZoneAppId, this);
		if(isQQSupport()){
			doShare(true);
		}else{
			doShare(false);
		}	
	}
	
	private void initData(Bundle savedInstanceState){
		Intent intent = getIntent();
		uuid = intent.getStringExtra("uuid");
		shareModel = intent.getParcelableExtra("shareModel");
	}
	
	private void doShare(boolean isQQSupport){
		// The keys are the Tencent share parameters. The image is passed as a one-entry list
		// because the "imageUrl" key is put as a string list.
		final Bundle params = new Bundle();
		// 1: image-text share type
		params.putInt("req_type", 1);
		params.putString("title", shareModel.title);
		params.putString("targetUrl", shareModel.shareUrl);
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(shareModel.imageUrl);
		params.putStringArrayList("imageUrl", imageUrls);
		if(isQQSupport){
			mTencent.shareToQzone(this, params, new IUiListener() {
				
				@Override
				public void onError(UiError error) {
					// Error and cancel use MSG types 3 and 4, the same values JiaSinaUI uses for
					// its error and cancel paths.
					MSG errorMsg = new MSG();
					errorMsg.type = 3;
					errorMsg.msg = error.errorMessage;
					shareFinished(false, errorMsg);
				}
				
				@Override
				public void onComplete(Object response) {
					shareFinished(true, null);
				}
				
				@Override
				public void onCancel() {
					MSG shareMSG = new MSG();
					shareMSG.type = 4;
					shareMSG.msg ="分享取消";
					shareFinished(false, shareMSG);
				}
			});
		}else{
			// With no listener there is no result to wait for, so success is reported and the
			// activity closes without knowing whether the share went through.
			mTencent.shareToQzone(this, params, null);
			ShareUtils.setCallBack(uuid, true, null);
			finish();
		}
		
	}
	
	private void shareFinished(boolean isOk,MSG msg){
		// finish() only schedules the close, so the callback below still runs in this call.
		finish();
		ShareUtils.setCallBack(uuid, isOk, msg);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTencent != null){
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, so the catch is the "not
	 * installed" path.
	 */
	private boolean isQQSupport(){
		PackageManager packageManager=getPackageManager();
		boolean isInstalled = false;
		try {
			//通过包名查找是否安装了QQ，getPackageInfo会抛出异常
			PackageInfo packageInfo = packageManager.getPackageInfo("com.tencent.mobileqq", 0);
			if(packageInfo != null)
				isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
	    return isInstalled;
	}
}

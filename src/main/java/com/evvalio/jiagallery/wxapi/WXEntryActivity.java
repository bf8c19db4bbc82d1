package com.evvalio.jiagallery.wxapi;

import com.selsavex.share.core.WechatHandlerActivity;

/**
 * 微信分享回调界面，ShareUtils 以 包名.wxapi.WXEntryActivity 启动它
 */
public class WXEntryActivity extends WechatHandlerActivity {
}

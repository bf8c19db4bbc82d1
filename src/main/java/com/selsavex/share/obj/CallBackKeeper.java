/*
 * Two public callback slots, one for sharing, one for authorization.
 */
package com.selsavex.share.obj;

/**
 * 保存一次分享或授权的回调
 */
public class CallBackKeeper {
    public ShareCallBack mShareCallBack;
    public AuthCallBack mAuthCallBack;
}

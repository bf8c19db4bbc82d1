// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.openapi), not the real SDK.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    public String transaction;
}

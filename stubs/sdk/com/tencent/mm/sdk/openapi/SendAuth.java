// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.openapi), not the real SDK.
package com.tencent.mm.sdk.openapi;

public final class SendAuth {

    public static final int COMMAND_TYPE = 1;

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;

        public String state;

        @Override
        public int getType() {
            return COMMAND_TYPE;
        }
    }
}

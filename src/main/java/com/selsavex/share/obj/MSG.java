package com.selsavex.share.obj;

/**
 * 分享/授权回调的消息
 * type: 1 授权失败, 2 授权成功, 3 失败, 4 取消, 5 未知错误
 */
public class MSG {
    public int type;
    public String msg;
    public AuthBackInfo mAuthBackInfo;

    public static class AuthBackInfo {
        public String token;
        public long expires_in;
        public String uid;
    }
}

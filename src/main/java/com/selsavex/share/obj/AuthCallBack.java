/*
 * Callback that receives the outcome of an authorization as one MSG.
 */
package com.selsavex.share.obj;

public interface AuthCallBack {
    void authBack(MSG msg);
}

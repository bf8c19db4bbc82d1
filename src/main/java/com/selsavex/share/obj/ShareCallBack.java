/*
 * Callback for a share: success carries nothing, failure a MSG.
 */
package com.selsavex.share.obj;

public interface ShareCallBack {
    void shareSuccess();

    void shareFailed(MSG msg);
}

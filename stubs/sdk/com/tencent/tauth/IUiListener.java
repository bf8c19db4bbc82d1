// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth / com.tencent.utils), not the real SDK.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}

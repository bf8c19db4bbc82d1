// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth / com.tencent.utils), not the real SDK.
package com.tencent.tauth;

public class UiError {

    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}

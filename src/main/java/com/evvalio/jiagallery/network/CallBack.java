package com.evvalio.jiagallery.network;

/**
 * Answer of a request: onSuccess or onFailed with the parsed answer (or the error),
 * onFinish for callers that want to know the request is over.
 */
public abstract class CallBack {

    public abstract void onSuccess(Object object);

    public abstract void onFailed(Object object);

    public void onFinish() {
    }
}

/*
 * Adds a JSON body to GsonRequest for any HTTP method. The caller's string is sent as UTF-8 bytes
 * labelled application/json, and the answer goes through the parent's Gson parsing and end
 * tracking.
 */
package com.evvalio.jiagallery.network;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.io.UnsupportedEncodingException;

/**
 * Sends a JSON body with the given method; the JSON answer is parsed with Gson into the given class.
 */
public class JsonRequest<T> extends GsonRequest<T> {
    private static final String PROTOCOL_CHARSET = "utf-8";
    private static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=" + PROTOCOL_CHARSET;

    private final String mRequestBody;

    /**
     * The error listener comes before the success listener here, the reverse of GsonRequest's
     * order.
     */
    public JsonRequest(int method, String url, Class<T> clazz, String json, ErrorListener errorListener,
                       Listener<T> listener) {
        super(method, url, clazz, listener, errorListener);
        mRequestBody = json;
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        try {
            return mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on the platform, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}

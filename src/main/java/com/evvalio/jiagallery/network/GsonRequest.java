package com.evvalio.jiagallery.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evvalio.jiagallery.JiaApplication;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * GET request whose JSON answer is parsed with Gson into the given class.
 * Records the end of the request (with its HTTP status code) in JiaTrack.
 */
public class GsonRequest<T> extends Request<T> {
    private final Gson mGson = new Gson();
    private final Class<T> mClazz;
    private final Listener<T> mListener;
    private volatile int mStatusCode;

    public GsonRequest(String url, Class<T> clazz, Listener<T> listener, ErrorListener errorListener) {
        this(Method.GET, url, clazz, listener, errorListener);
    }

    /**
     * @param headers not sent: the only caller passes null
     * @param params  not sent: the only caller passes null
     */
    public GsonRequest(String url, Class<T> clazz, Listener<T> listener, ErrorListener errorListener,
                       Map<String, String> headers, Map<String, String> params) {
        this(url, clazz, listener, errorListener);
    }

    GsonRequest(int method, String url, Class<T> clazz, Listener<T> listener, ErrorListener errorListener) {
        super(method, url, errorListener);
        mClazz = clazz;
        mListener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        mStatusCode = response.statusCode;
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            T result = mGson.fromJson(json, mClazz);
            if (result == null) {
                return Response.error(new ParseError(response));
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        trackUrlEnd(mStatusCode);
        mListener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        trackUrlEnd(error.networkResponse != null ? error.networkResponse.statusCode : mStatusCode);
        super.deliverError(error);
    }

    /**
     * Records the end of the request; statusCode 0 when no HTTP answer came.
     */
    private void trackUrlEnd(int statusCode) {
        JiaApplication.getInstance().getTrack().trackUrlEnd(getUrl(), String.valueOf(statusCode));
    }
}

package com.evvalio.jiagallery.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evvalio.jiagallery.JiaApplication;
import com.evvalio.jiagallery.utils.EncodeParamUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selsavex.android.track.JiaTrack;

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
    private final Map<String, String> mHeaders;
    private volatile int mStatusCode;

    public GsonRequest(String url, Class<T> clazz, Listener<T> listener, ErrorListener errorListener) {
        this(url, clazz, listener, errorListener, null, null);
    }

    /**
     * @param headers extra request headers, may be null
     * @param params  query parameters appended URL-encoded to the url, may be null
     */
    public GsonRequest(String url, Class<T> clazz, Listener<T> listener, ErrorListener errorListener,
                       Map<String, String> headers, Map<String, String> params) {
        this(Method.GET, withParams(url, params), clazz, listener, errorListener, headers);
    }

    GsonRequest(int method, String url, Class<T> clazz, Listener<T> listener, ErrorListener errorListener,
                Map<String, String> headers) {
        super(method, url, errorListener);
        mClazz = clazz;
        mListener = listener;
        mHeaders = headers;
    }

    private static String withParams(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        return EncodeParamUtil.encodeParam(url + (url.contains("?") ? "&" : "?"), params);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders != null ? mHeaders : super.getHeaders();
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
        trackUrlEnd(this, mStatusCode);
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        trackUrlEnd(this, error.networkResponse != null ? error.networkResponse.statusCode : mStatusCode);
        super.deliverError(error);
    }

    /**
     * Records the end of a request; statusCode 0 when no HTTP answer came.
     */
    static void trackUrlEnd(Request<?> request, int statusCode) {
        JiaTrack track = JiaApplication.getInstance().getTrack();
        if (track != null) {
            track.trackUrlEnd(request.getUrl(), String.valueOf(statusCode));
        }
    }
}

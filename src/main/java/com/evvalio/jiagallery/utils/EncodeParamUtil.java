/*
 * Builds a query string by appending each URL-encoded key and value to a base URL.
 */
package com.evvalio.jiagallery.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class EncodeParamUtil {

    /**
     * Appends each param URL-encoded (UTF-8) as k=v, joined by &amp;, onto baseUrl (which ends with '?').
     */
    public static String encodeParam(String baseUrl, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(baseUrl);
        // Stops a separator from being written before the first pair; a map with a=1 and b="x y"
        // gives base + "a=1&b=x+y", in the map's iteration order.
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        // A null key or value becomes empty, so k mapped to null gives "k=".
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this only satisfies the
            // checked exception.
            throw new IllegalStateException(e);
        }
    }
}

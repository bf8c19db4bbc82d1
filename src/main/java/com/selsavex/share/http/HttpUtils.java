/*
 * Runs one HTTP request described by a Task on an AsyncTask background thread and hands the same
 * Task back on the main thread with isRequestSuccess set. Type 2 sends the parameters by POST as a
 * UTF-8 form body; any other type appends them to the URL of a GET. Success means a 2xx status;
 * another status or an I/O failure gives false, and the status or failure is logged through
 * ShareLog.
 */
package com.selsavex.share.http;

import android.content.Context;
import android.os.AsyncTask;

import com.selsavex.share.obj.ShareLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    public interface HttpCallBack {
        void onPostExecute(Task result);
    }

    /**
     * 在后台线程请求, 在主线程通过 onPostExecute 返回结果
     */
    public static void doRequest(Context context, final HttpCallBack callBack, Task task) {
        // AsyncTask.execute is expected to be called from the main thread; a null callBack simply
        // drops the result.
        new AsyncTask<Task, Void, Task>() {
            @Override
            protected Task doInBackground(Task... params) {
                Task t = params[0];
                t.isRequestSuccess = request(t);
                return t;
            }

            @Override
            protected void onPostExecute(Task result) {
                if (callBack != null) {
                    callBack.onPostExecute(result);
                }
            }
        }.execute(task);
    }

    private static boolean request(Task task) {
        HttpURLConnection conn = null;
        try {
            boolean isPost = task.taskHttpTpye == 2;
            String url = task.taskUrl;
            String params = encodeParams(task.taskParam);
            if (!isPost && params.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + params;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setUseCaches(false);
            if (isPost) {
                byte[] body = params.getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length streaming sends Content-Length and writes the body without the
                // connection buffering it.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            } else {
                conn.setRequestMethod("GET");
            }
            int code = conn.getResponseCode();
            ShareLog.log("request " + url + " -> " + code);
            if (code >= 200 && code < 300) {
                InputStream is = conn.getInputStream();
                byte[] buffer = new byte[1024];
                // The body itself is discarded; only the status decides the result.
                while (is.read(buffer) != -1) {
                    // 读完响应, 连接可复用
                }
                is.close();
                return true;
            }
            return false;
        } catch (IOException e) {
            ShareLog.log("request failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                // disconnect runs on every path once a connection was opened, errors included.
                conn.disconnect();
            }
        }
    }

    private static String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // A null map gives an empty string, which adds nothing to a GET and sends an empty POST
        // body.
        if (params != null) {
            // Entries follow the map's iteration order and a null value is sent as empty. Example:
            // {q=a b} gives q=a+b.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}

/*
 * Builds the whole multipart body in memory each time getBody runs. String fields come first in
 * the order they were added, then each file in its own part. Every part is opened by the boundary,
 * and the body ends with the closing delimiter. Parsing of the answer and tracking come from
 * GsonRequest.
 */
package com.evvalio.jiagallery.network;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POST of a multipart/form-data body: the string fields (addStringBody) and the files (addFileBody,
 * each in a part named "file"). The JSON answer is parsed with Gson into the given class.
 */
public class MultipartRequest<T> extends GsonRequest<T> {
    private static final String FILE_PART_NAME = "file";
    private static final String LINE_END = "\r\n";

    /**
     * Derived from the creation time, for example "----JiaGallery" followed by the current
     * milliseconds; the same value goes into the content type and into every delimiter.
     */
    private final String mBoundary = "----JiaGallery" + System.currentTimeMillis();
    /**
     * Keeps insertion order; adding the same name again replaces the value but keeps its first
     * position.
     */
    private final Map<String, String> mStringParts = new LinkedHashMap<String, String>();
    private final List<File> mFileParts = new ArrayList<File>();

    /**
     * @param params not sent: the callers pass null
     */
    public MultipartRequest(String url, ErrorListener errorListener, Listener<T> listener, Class<T> clazz,
                            Map<String, String> params) {
        // params is not stored; only the addStringBody and addFileBody calls fill the body.
        super(Method.POST, url, clazz, listener, errorListener);
    }

    public void addFileBody(File file) {
        mFileParts.add(file);
    }

    public void addStringBody(String name, String value) {
        mStringParts.put(name, value);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> entry : mStringParts.entrySet()) {
                // A null value is sent as an empty part rather than being left out.
                String value = entry.getValue() == null ? "" : entry.getValue();
                write(bos, "--" + mBoundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                        + "Content-Type: text/plain; charset=utf-8" + LINE_END
                        + LINE_END
                        + value + LINE_END);
            }
            for (File file : mFileParts) {
                // Guessed from the file name's extension; unknown extensions fall back to
                // application/octet-stream.
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                if (contentType == null) {
                    contentType = "application/octet-stream";
                }
                write(bos, "--" + mBoundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + FILE_PART_NAME + "\"; filename=\""
                        + file.getName() + "\"" + LINE_END
                        + "Content-Type: " + contentType + LINE_END
                        + LINE_END);
                // The whole file is copied into the buffer, so the body is roughly the sum of the
                // file sizes. Each getBody call reads the files again.
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }
                // The CRLF ends the file data so that the next delimiter starts on its own line.
                write(bos, LINE_END);
            }
            // The trailing "--" marks the end of the body for the server.
            write(bos, "--" + mBoundary + "--" + LINE_END);
        } catch (IOException e) {
            // A missing or unreadable file therefore surfaces as an IllegalStateException thrown
            // from getBody.
            throw new IllegalStateException("cannot build the multipart body", e);
        }
        return bos.toByteArray();
    }

    private static void write(ByteArrayOutputStream bos, String text) throws IOException {
        // Headers, file names and string values are all encoded as UTF-8.
        bos.write(text.getBytes("utf-8"));
    }
}

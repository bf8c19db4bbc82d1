/*
 * Offers three AsyncTask jobs: image download, single photo compression and batch photo
 * compression. Each writes into one temp image directory in the app cache and reports on the main
 * thread through the two callback interfaces. download is the shared blocking HTTP copy, also
 * called by DownloadService, and getFileForTemp creates each output file in that directory.
 * clearTempImageFiles deletes the files there and leaves the directories in place.
 */
package com.evvalio.jiagallery.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.evvalio.jiagallery.JiaApplication;
import com.selsavex.share.core.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    /**
     * Subfolder of the external cache, or of the internal cache when there is no external one.
     */
    private static final String TEMP_DIR = "temp_images";
    /** longest side of a compressed photo */
    private static final int MAX_SIDE = 1280;
    /**
     * JPEG quality, on the 0–100 scale, for every compressed output.
     */
    private static final int JPEG_QUALITY = 80;

    /**
     * start runs on the caller's thread before the task begins; after the task ends, exactly one
     * of success or failed runs on the main thread.
     */
    public interface DownloadCallBack {
        void start();

        void success(String path);

        void failed();
    }

    /**
     * Single compression calls complete(String) and batch compression calls complete(List), so an
     * implementer only gets the overload that matches its call.
     */
    public interface CompressPhotosIF {
        void complete(List<String> files);

        void complete(String file);
    }

    /**
     * Downloads an image into a temp file on a background thread; the callback runs on the main thread.
     */
    public static void downloadImage(final String url, final DownloadCallBack callBack) {
        callBack.start();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // nanoTime keeps the names of separate calls distinct; the empty file is created
                // before the download fills it.
                File file = getFileForTemp("download_" + System.nanoTime() + ".jpg");
                try {
                    download(url, file);
                    return file.getAbsolutePath();
                } catch (IOException e) {
                    Log.e(e);
                    // A failed download leaves no partial file, and null makes onPostExecute
                    // report failure.
                    file.delete();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String path) {
                if (path != null) {
                    callBack.success(path);
                } else {
                    callBack.failed();
                }
            }
        }.execute();
    }

    /**
     * Saves what url answers (HTTP 200) into file.
     */
    static void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        OutputStream out = null;
        try {
            // Any status other than 200 throws before a stream is opened, so an error body is not
            // written into the file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            // Streams are closed and the connection released even when the status check or the
            // copy throws.
            connection.disconnect();
        }
    }

    /**
     * Compresses a photo into a temp JPEG on a background thread; complete(String) gets its path
     * on the main thread (the original path when it cannot be decoded).
     */
    public static void compressPhoto(final String path, final CompressPhotosIF callBack) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return compress(path);
            }

            @Override
            protected void onPostExecute(String result) {
                callBack.complete(result);
            }
        }.execute();
    }

    /**
     * Compresses photos as compressPhoto does; complete(List) gets their paths, in order, on the main thread.
     */
    public static void compressPhotos(final List<String> paths, final CompressPhotosIF callBack) {
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                List<String> result = new ArrayList<String>();
                for (String path : paths) {
                    // Paths are compressed one after another, so result.get(i) belongs to
                    // paths.get(i); an entry that cannot be decoded keeps its original path.
                    result.add(compress(path));
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<String> result) {
                callBack.complete(result);
            }
        }.execute();
    }

    private static String compress(String path) {
        // A null bitmap means nothing could be decoded, and the input path is returned unchanged.
        Bitmap bitmap = BitmapUtil.getBitmap(path, MAX_SIDE, MAX_SIDE);
        if (bitmap == null) {
            return path;
        }
        File file = getFileForTemp("compress_" + System.nanoTime() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            } finally {
                // Closing in its own finally releases the file even when compress throws.
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(e);
            file.delete();
            return path;
        } finally {
            // Recycled on every way out, success or IOException, since the bitmap itself is never
            // returned.
            bitmap.recycle();
        }
    }

    /**
     * Creates (if needed) and returns the file of that name in the app's temp image directory.
     */
    public static File getFileForTemp(String name) {
        File dir = getTempDir();
        // A mkdirs failure is only logged; createNewFile then fails too, its IOException is
        // logged, and the File is still returned.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e("cannot create " + dir);
        }
        File file = new File(dir, name);
        try {
            // Returns false without touching an existing file, so a reused name keeps its old
            // bytes until they are overwritten.
            file.createNewFile();
        } catch (IOException e) {
            Log.e(e);
        }
        return file;
    }

    /**
     * Deletes the files of the temp image directory.
     */
    public static void clearTempImageFiles() {
        DataCleanManager.deleteFilesIn(getTempDir());
    }

    private static File getTempDir() {
        // Uses the application singleton, so callers need no Context of their own.
        Context context = JiaApplication.getInstance();
        File base = context.getExternalCacheDir();
        // getExternalCacheDir is null when shared storage is unavailable; the internal cache is
        // used instead.
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, TEMP_DIR);
    }
}

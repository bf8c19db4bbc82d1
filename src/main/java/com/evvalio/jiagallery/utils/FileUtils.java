package com.evvalio.jiagallery.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.evvalio.jiagallery.JiaApplication;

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
    private static final String TEMP_DIR = "temp_images";
    /** longest side of a compressed photo */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;
    private static final int TIMEOUT_MS = 15000;

    public interface DownloadCallBack {
        void start();

        void success(String path);

        void failed();
    }

    public interface CompressPhotosIF {
        void complete(List<String> files);

        void complete(String file);
    }

    /**
     * Downloads an image into a temp file on a background thread; the callback runs on the main thread.
     */
    public static void downloadImage(final String url, final DownloadCallBack callBack) {
        callBack.start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = download(url);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (path != null) {
                            callBack.success(path);
                        } else {
                            callBack.failed();
                        }
                    }
                });
            }
        }).start();
    }

    private static String download(String url) {
        File file = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("download " + url + ": HTTP " + conn.getResponseCode());
                return null;
            }
            file = getFileForTemp("download_" + System.nanoTime() + ".jpg");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(e);
            if (file != null) {
                file.delete();
            }
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Compresses a photo into a temp JPEG on a background thread; complete(String) gets its path
     * on the main thread (the original path when it cannot be decoded).
     */
    public static void compressPhoto(final String path, final CompressPhotosIF callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = compress(path);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.complete(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Compresses photos as compressPhoto does; complete(List) gets their paths, in order, on the main thread.
     */
    public static void compressPhotos(final List<String> paths, final CompressPhotosIF callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> result = new ArrayList<String>();
                for (String path : paths) {
                    result.add(compress(path));
                }
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.complete(result);
                    }
                });
            }
        }).start();
    }

    private static String compress(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File file = getFileForTemp("compress_" + System.nanoTime() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(e);
            file.delete();
            return path;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Creates (if needed) and returns the file of that name in the app's temp image directory.
     */
    public static File getFileForTemp(String name) {
        File dir = getTempDir();
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e("cannot create " + dir);
        }
        File file = new File(dir, name);
        try {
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
        File[] files = getTempDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.delete()) {
                Log.e("cannot delete " + file);
            }
        }
    }

    private static File getTempDir() {
        Context context = JiaApplication.getInstance();
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalCacheDir();
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, TEMP_DIR);
    }

    private static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

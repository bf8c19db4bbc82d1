/*
 * Keeps welcome-screen images as files in a guide folder under the app's files directory, each
 * named by the MD5 hex of its URL; saveImage writes a downloaded buffer there and getBitmap
 * decodes it back. It also reads a stream fully into a UTF-8 string.
 */
package com.selsavex.android.guide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 欢迎界面图片的存取 */
class IOUtil {

    private static final String IMAGE_DIR = "guide";

    /** 图片在应用存储中的文件, 以 url 的 md5 命名 */
    static File getImageFile(String url) {
        File dir = new File(Guide.instance.getContext().getFilesDir(), IMAGE_DIR);
        // The same URL always maps to the same 32-character name, so saving it again overwrites
        // the file.
        return new File(dir, md5(url));
    }

    static boolean saveImage(String url, ByteArrayOutputStream os) {
        File file = getImageFile(url);
        File dir = file.getParentFile();
        // The folder is created only when missing; if that fails, false is returned before any
        // file is opened.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e("can not create dir " + dir);
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            os.writeTo(fos);
            fos.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write removes the partly written file so getBitmap does not find a
            // truncated image.
            file.delete();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static Bitmap getBitmap(String url) {
        File file = getImageFile(url);
        if (!file.exists()) {
            return null;
        }
        // decodeFile gives null when the file cannot be decoded, so callers handle null both when
        // the file is missing and when it is unreadable.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    static String InputStreamTOString(InputStream in) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // All bytes are gathered before decoding, so a multi-byte character split across two reads
        // still decodes correctly; the stream is left open for the caller.
        while ((len = in.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        return os.toString("UTF-8");
    }

    static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking to 0–255 gives two lowercase hex digits per byte, for example −1 becomes
                // ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required on every Java platform, so these checked exceptions are
            // only rethrown unchecked.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}

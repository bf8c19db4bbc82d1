/*
 * Each request runs on the IntentService worker thread. It downloads the url extra into a fixed
 * file in the app's external Downloads folder, then starts the package installer on that file. On
 * an IOException it deletes the partial file, posts a toast to the main thread and returns, so no
 * installer opens.
 */
package com.evvalio.jiagallery.utils;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.evvalio.jiagallery.R;

import java.io.File;
import java.io.IOException;

/**
 * 下载新版本的安装包（"url"），下载完成后打开安装界面
 */
public class DownloadService extends IntentService {

    private static final String APK_NAME = "jiagallery_update.apk";

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        // The fixed name means each download overwrites the previous package, since
        // FileOutputStream truncates the file.
        File apk = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_NAME);
        try {
            FileUtils.download(url, apk);
        } catch (IOException e) {
            Log.e("DownloadService", "download failed: " + url + ", " + e);
            apk.delete();
            // The toast is posted to the main looper instead of being shown from the worker
            // thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(getApplicationContext(), R.string.download_faield);
                }
            });
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);
    }
}

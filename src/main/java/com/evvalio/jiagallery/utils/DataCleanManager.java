package com.evvalio.jiagallery.utils;

import android.content.Context;

import java.io.File;

public class DataCleanManager {

    /**
     * Deletes the files of the app's cache directories (internal and external); the directories stay.
     *
     * @param flags the only caller passes 0; there are no options
     */
    public static void cleanData(Context context, int flags) {
        deleteFilesIn(context.getCacheDir());
        deleteFilesIn(context.getExternalCacheDir());
    }

    private static void deleteFilesIn(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFilesIn(file);
            } else if (!file.delete()) {
                Log.e("cannot delete " + file);
            }
        }
    }
}

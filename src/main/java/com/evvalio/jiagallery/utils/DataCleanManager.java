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

    /**
     * Deletes the files under dir (which may be null or missing); the directories stay.
     */
    static void deleteFilesIn(File dir) {
        File[] files = dir != null ? dir.listFiles() : null;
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

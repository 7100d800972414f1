/*
 * Picks the app's external cache or files directory, and falls back to internal storage when the
 * external one is null, as when storage is not mounted.
 */
package com.renvonor.util;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files: on external storage when there is some, else in its own
 * storage.
 */
public class FileUtil {

    public static File getDiskCache(Context context, String fileName) {
        File dir = context.getExternalCacheDir();
        // Only names the file and does not create it; e.g. "a.jpg" resolves inside the external
        // cache directory.
        return new File(dir != null ? dir : context.getCacheDir(), fileName);
    }

    /**
     * The files directory as a path ending in a separator, for callers that append a file name.
     */
    public static String getDiskFilesDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // The trailing separator means a caller that appends "x.apk" gets a path inside the
        // directory.
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath() + File.separator;
    }
}

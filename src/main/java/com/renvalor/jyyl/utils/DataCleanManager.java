/*
 * Measures and clears the app's internal cache directory and, while external storage is mounted,
 * its external cache directory. Both operations walk the trees recursively: folderSize sums file
 * lengths, and deleteContents removes children depth-first. formatSize turns the byte total into
 * text with one decimal.
 */
package com.renvalor.jyyl.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The app's cache folders (internal, and external when mounted): their total size as text and
 * clearing them.
 */
public class DataCleanManager {

    /** Total size of the cache folders, e.g. "1.2MB". */
    public static String getTotalCacheSize(Context context) {
        long size = folderSize(context.getCacheDir());
        // The external cache counts only while external storage is mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += folderSize(context.getExternalCacheDir());
        }
        return formatSize(size);
    }

    /** Deletes everything inside the cache folders. */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    /**
     * A plain file or a null dir lists no children and returns. Each child is emptied before it is
     * deleted, since a directory must be empty to be deleted, and the top directory itself is
     * kept.
     */
    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }

    private static String formatSize(long size) {
        String[] units = {"KB", "MB", "GB"};
        // Example: 500 gives 500B and 1536 gives 1.5KB. 5000000 gives 4882.8 KB, then 4.77 MB, so
        // 4.8MB. Sizes above 1024 GB stay in GB.
        if (size < 1024) {
            return size + "B";
        }
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).toPlainString() + units[unit];
    }
}

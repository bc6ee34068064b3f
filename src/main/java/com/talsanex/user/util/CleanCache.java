/*
 * Deletes everything inside the internal and external cache directories, keeping the two
 * directories themselves.
 */
package com.talsanex.user.util;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache directories (internal and external).
 */
public class CleanCache {

    public static void cleanExternalCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        // A null directory, or one whose listing fails, yields null and is skipped.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // A subdirectory's contents go first, because File.delete fails on a non-empty
                // directory.
                deleteContents(f);
            }
            f.delete();
        }
    }
}

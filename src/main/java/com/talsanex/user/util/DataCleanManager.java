/*
 * Adds up, recursively, the file sizes under the internal and external cache directories. The
 * total is formatted as K, M or G with at most two decimals.
 */
package com.talsanex.user.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size of the app's cache directories as display text ("0M", "12.5K", "3.2M", ...).
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        double kb = size / 1024.0;
        // Anything under 1 KB, including an empty cache, reads as 0M.
        if (kb < 1) {
            return "0M";
        }
        if (kb < 1024) {
            return format(kb) + "K";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return format(mb) + "M";
        }
        return format(mb / 1024) + "G";
    }

    private static String format(double value) {
        // Rounds half up to two places and drops trailing zeros. For example, 1536 bytes is 1.5
        // KB, which becomes 1.50 and then shows as 1.5K.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static long folderSize(File file) {
        // A null or missing file counts as zero bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // listFiles returns null on an I/O error, and such a folder adds nothing.
        if (files != null) {
            for (File f : files) {
                size += folderSize(f);
            }
        }
        return size;
    }
}

/*
 * Compresses a bitmap to PNG at quality 100 in memory and returns the bytes, optionally recycling
 * the bitmap afterwards.
 */
package com.talsanex.user.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap to bytes for WeChat share thumbnails.
 */
public class WxUtil {

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Recycling comes after compress, since a recycled bitmap can no longer be read.
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}

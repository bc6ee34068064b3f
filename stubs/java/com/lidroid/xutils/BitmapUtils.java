// Stand-in for xUtils 2 (outside code not served by any registry): downloads and decodes an image on a worker thread
// and shows it on an ImageView (or as another View's background), with the configured loading and failed images.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Unlike xUtils, this stub keeps no memory or disk cache and ignores the Context. Every display()
 * downloads and decodes the url again.
 */
public class BitmapUtils {
    /** The url each view waits for: a view reused for another url ignores the older answer. */
    private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

    private int loadingImage;
    private int failedImage;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    public BitmapUtils(Context context) {
    }

    public void configDefaultLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void configDefaultLoadFailedImage(int resId) {
        failedImage = resId;
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
    }

    public void display(final View view, final String url) {
        if (view == null) {
            return;
        }
        PENDING.put(view, url);
        if (url == null || url.trim().isEmpty()) {
            show(view, null, failedImage);
            return;
        }
        show(view, null, loadingImage);
        final int failed = failedImage;
        final Bitmap.Config config = bitmapConfig;
        HttpUtils.POOL.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(HttpUtils.TIMEOUT);
                    conn.setReadTimeout(HttpUtils.TIMEOUT);
                    if (conn.getResponseCode() / 100 == 2) {
                        byte[] data = HttpUtils.readAll(conn.getInputStream());
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inPreferredConfig = config;
                        bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    bmp = null;
                }
                final Bitmap result = bmp;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(PENDING.get(view))) {
                            show(view, result, failed);
                        }
                    }
                });
            }
        });
    }

    /** Shows bmp, or else the resource resId (nothing when it is 0). */
    @SuppressWarnings("deprecation")
    private static void show(View view, Bitmap bmp, int resId) {
        if (bmp == null && resId == 0) {
            return;
        }
        if (view instanceof ImageView) {
            if (bmp != null) {
                ((ImageView) view).setImageBitmap(bmp);
            } else {
                ((ImageView) view).setImageResource(resId);
            }
        } else if (bmp != null) {
            view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bmp)); // minSdk 14
        } else {
            view.setBackgroundResource(resId);
        }
    }
}

package com.talsanex.user.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * One shared image loader for the app.
 */
public class BitmapHelp {

    private static BitmapUtils bitmapUtils;
    private static Context app;

    public static BitmapUtils getBitmapUtils(Context context) {
        // a new application (e.g. a new test) gets a new loader
        if (bitmapUtils == null || app != context.getApplicationContext()) {
            app = context.getApplicationContext();
            bitmapUtils = new BitmapUtils(app);
        }
        return bitmapUtils;
    }
}

package com.talsanex.user.util;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * One shared local store (users, cached lists).
 */
public class MyDbUtils {

    private static DbUtils db;
    private static Context app;

    public static DbUtils getDbUtil(Context context) {
        // a new application (e.g. a new test) gets a new store
        if (db == null || app != context.getApplicationContext()) {
            app = context.getApplicationContext();
            db = DbUtils.create(app);
        }
        return db;
    }
}

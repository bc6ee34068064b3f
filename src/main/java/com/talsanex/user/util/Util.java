/*
 * Static helpers shared by the app's screens. Preferences live in one private file. The progress
 * dialog is held in one static field, so starting a new one closes the old. Users are read and
 * written through the shared store from MyDbUtils. Backend calls are POSTs to a base URL that a
 * system property can replace. The remaining helpers convert sizes and times or move between
 * screens.
 */
package com.talsanex.user.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talsanex.user.MainActivity;
import com.talsanex.user.R;
import com.talsanex.user.bean.User;
import com.talsanex.user.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: preferences, toasts, the progress dialog, keyboard, sizes, dates, the stored
 * user and the backend requests.
 */
public class Util {

    /**
     * All preference getters and setters use this single file name.
     */
    private static final String PREFS = "talsanex";
    /**
     * Holds at most one tracked dialog; stopProgressDialog clears it.
     */
    private static Dialog progressDialog;

    /** Backend base URL; the "talsanex.server" setting points it at another server. */
    private static String baseUrl() {
        // Read on every request, so a change to the property applies to later calls.
        return System.getProperty("talsanex.server", "http://www.app-server.example");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getSharedPref(Context context, String key) {
        // Returns null when the key was never stored.
        return prefs(context).getString(key, null);
    }

    public static boolean getSharedPrefBoolean(Context context, String key) {
        // Returns false when the key was never stored.
        return prefs(context).getBoolean(key, false);
    }

    public static void putSharedPref(Context context, String key, String value) {
        // commit() writes synchronously, so the value is saved when this returns.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void putSharedPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static void getToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Shows the one progress dialog with the given text, replacing any open one. */
    public static void startProgressDialog(Context context, String text, boolean cancelable) {
        // Closing the previous dialog first keeps one dialog on screen and the static field
        // pointing at it.
        stopProgressDialog();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.customprogressdialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) dialog.findViewById(R.id.id_tv_loadingmsg)).setText(text);
        dialog.setCancelable(cancelable);
        // Touches outside never close the dialog; the back key closes it only when cancelable is
        // true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        progressDialog = dialog;
    }

    public static void stopProgressDialog() {
        Dialog dialog = progressDialog;
        // The field is cleared before dismissing, so a repeated call finds nothing to close.
        progressDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // its activity is already gone
            }
        }
    }

    public static void showSoft(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoft(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int screenwidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getVersionCode(Context context) {
        try {
            // Any lookup failure returns 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The current time as a file-name stem. */
    public static String getNowTime() {
        // Fourteen digits from year down to second; Locale.US keeps the digits ASCII whatever the
        // device locale.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** A picked date and time, as sent for an appointment's reserve time. */
    public static String formatDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
    }

    /** Remaining seconds as text, e.g. "2天3小时4分5秒". */
    public static String dateDiff(long seconds) {
        // Traced example: 93784 seconds gives 1 day, 7384 % 86400 / 3600 = 2 hours, 184 / 60 = 3
        // minutes and 4 seconds, so 1天2小时3分4秒. Leading zero units are dropped, but middle ones
        // stay, as in 3604 giving 1小时0分4秒.
        long day = seconds / 86400;
        long hour = seconds % 86400 / 3600;
        long min = seconds % 3600 / 60;
        long sec = seconds % 60;
        if (day > 0) {
            return day + "天" + hour + "小时" + min + "分" + sec + "秒";
        }
        if (hour > 0) {
            return hour + "小时" + min + "分" + sec + "秒";
        }
        if (min > 0) {
            return min + "分" + sec + "秒";
        }
        return sec + "秒";
    }

    /** The stored user with this id, or null. */
    public static User getUser(Context context, String id) {
        // A null or empty id skips the store lookup.
        if (id == null || id.length() == 0) {
            return null;
        }
        try {
            return MyDbUtils.getDbUtil(context).findById(User.class, id);
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveUser(Context context, User user) {
        try {
            // saveOrUpdate writes the user by its id; a store error is only printed.
            MyDbUtils.getDbUtil(context).saveOrUpdate(user);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** POSTs the params to the backend's base URL + path; the callback runs on the main thread. */
    public static void postRequest(RequestParams params, String path, RequestCallBack<String> callBack) {
        // Each request uses a new HttpUtils, and the callback receives the response text.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, baseUrl() + path, params, callBack);
    }

    public static void getUnreadMessageNum(Context context, RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        // Sends the stored sessionId, which is null when none was saved.
        params.addBodyParameter("sessionId", getSharedPref(context, "sessionId"));
        postRequest(params, "/getUnreadMessageNum.do", callBack);
    }

    /** Ends a header refresh. */
    public static void setHanlder(PullToRefreshView view) {
        // This resets the refreshing state and scrolls the hint strip away, which also ends a
        // footer load in progress.
        view.onHeaderRefreshComplete();
    }

    /** The returning user's way from the launch screen: to MainActivity. */
    public static void openMain(Context context, String type, Activity activity) {
        // The type argument is unused. The calling activity is finished, so going back does not
        // return to the launch screen.
        context.startActivity(new Intent(context, MainActivity.class));
        activity.finish();
    }
}

package com.talsanex.user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.talsanex.user.MyApplication;

/**
 * Superclass of most screens. Subclasses set their own content (some before super.onCreate),
 * register themselves as click listener and call super.onClick.
 */
public class BaseActivity extends Activity implements View.OnClickListener {
    // The unpaid-order dialog last shown (view.CustomAlertDialog4 sets it), closed once paid.
    public static Dialog alert4;

    public static void closeAlert4() {
        if (alert4 != null && alert4.isShowing()) {
            alert4.dismiss();
        }
        alert4 = null;
    }

    // Registered screens are the ones MyApplication.exit()/exit1() finish.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        MyApplication.getInstance().deleteActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    // android:onClick of the title bar's back button
    public void back(View v) {
        finish();
    }
}

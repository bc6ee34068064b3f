package com.talsanex.user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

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

    @Override
    public void onClick(View v) {
    }

    // android:onClick of the title bar's back button
    public void back(View v) {
        finish();
    }
}

/*
 * Shows the about screen and writes the app's version code, as Util.getVersionCode returns it,
 * after the label 版本号 in the l_verision text view.
 */
package com.talsanex.user.activity.my;

import android.os.Bundle;
import android.widget.TextView;

import com.talsanex.user.R;
import com.talsanex.user.activity.BaseActivity;
import com.talsanex.user.util.Util;

/**
 * 关于: the app's short description and its version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the version text view can be looked up.
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.l_verision)).setText("版本号：" + Util.getVersionCode(this));
    }
}

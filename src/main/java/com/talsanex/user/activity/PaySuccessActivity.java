/*
 * Shows the static paysuccess layout and holds no state, input or server calls.
 */
package com.talsanex.user.activity;

import android.app.Activity;
import android.os.Bundle;

import com.talsanex.user.R;

public class PaySuccessActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paysuccess);
    }
}

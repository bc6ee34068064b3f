package com.talsanex.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.talsanex.user.R;

/**
 * First-run intro opened by LaunchActivity. Its button stores "first" in the "zhuoyue"
 * preferences, so the intro is not shown again, and goes on to the login screen.
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.next) {
            getSharedPreferences("zhuoyue", MODE_PRIVATE).edit().putBoolean("first", true).commit();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
}

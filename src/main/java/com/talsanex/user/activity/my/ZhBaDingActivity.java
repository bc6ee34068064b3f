/*
 * Shows whether an account is bound: the row is labelled bound when the saved "zfb" preference is
 * non-empty. Tapping the row opens BangDingActivity with tag "5", for a result with request code
 * 1. A RESULT_OK return marks the label as bound without reading the preference again.
 */
package com.talsanex.user.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talsanex.user.R;
import com.talsanex.user.activity.BaseActivity;
import com.talsanex.user.util.Util;

/**
 * 账号绑定页面
 * 
 */
public class ZhBaDingActivity extends BaseActivity {
    private String zfb;
    private TextView tv_zfb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhbd);
        zfb = Util.getSharedPref(this, "zfb");
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("账号绑定");
        findViewById(R.id.ll_bdzfb).setOnClickListener(this);
        tv_zfb = (TextView) findViewById(R.id.is_zfb);
        // For a null or empty value the label keeps its layout text.
        if(zfb!=null && !"".equals(zfb)){
        	tv_zfb.setText("已绑定");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_bdzfb:
                startActivityForResult(new Intent(ZhBaDingActivity.this, BangDingActivity.class).putExtra("tag", "5"), 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any RESULT_OK return sets the label, whatever the
        // request code.
        if (resultCode == RESULT_OK) {
        	tv_zfb.setText("已绑定");
        }
    }
}

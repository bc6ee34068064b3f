/*
 * Shows the account-security screen with a masked copy of the saved phone number and sends taps to
 * other screens. onCreate reads the saved phone and the user record for the saved id once, before
 * initView uses them, so neither is reread when the user comes back to this screen. The
 * account-binding row depends on that record: a user whose uphone is null or empty is sent to
 * VerifyActivity2 with tag "2", and any other user goes to ZhBaDingActivity.
 */
package com.talsanex.user.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talsanex.user.R;
import com.talsanex.user.activity.BaseActivity;
import com.talsanex.user.activity.VerifyActivity2;
import com.talsanex.user.bean.User;
import com.talsanex.user.util.Util;

/**
 * 帐户安全页面
 * 
 */
public class SecurityActivity extends BaseActivity {
    private String phone;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        // Read from shared preferences once; initView masks this value, so it must be set before
        // initView runs.
        phone = Util.getSharedPref(this, "phone");
        String id = Util.getSharedPref(this, "id");
    	user = Util.getUser(this, id);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("账户与安全");
        findViewById(R.id.bangding_phone).setOnClickListener(this);
        findViewById(R.id.changepassword).setOnClickListener(this);
        findViewById(R.id.bangding_zhanghao).setOnClickListener(this);

        TextView tv_phone = (TextView) findViewById(R.id.phone);
        TextView tv_bangding = (TextView) findViewById(R.id.bangding);

        // Shows the first three and last four characters, e.g. 13812345678 becomes 138****5678;
        // a shorter number shows what it has after its first three.
        if (phone != null && phone.length()>0) {
            // Math.min covers numbers shorter than three characters, e.g. "12" gives start "12"
            // and end "" and is shown as "12****".
            String start = phone.substring(0, Math.min(3, phone.length()));
            String end = phone.substring(Math.max(start.length(), phone.length() - 4));
            tv_bangding.setVisibility(View.VISIBLE);
            tv_phone.setText(start + "****" + end);
        } else {
            // With no saved phone the bound label is hidden and the phone text keeps its layout
            // default.
            tv_bangding.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the ids below pick the screen to open.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.changepassword:
                startActivity(new Intent(SecurityActivity.this, ChangePwdActivity.class));
                break;
            case R.id.bangding_zhanghao:
            	// A null uphone is tested first, so equals("") only runs on a non-null value.
            	if(user.uphone==null || user.uphone.equals("")){
            		startActivity(new Intent(SecurityActivity.this, VerifyActivity2.class).putExtra("tag", "2"));
            	}else{
            		startActivity(new Intent(SecurityActivity.this, ZhBaDingActivity.class));
            	}
                break;
        }
    }

}

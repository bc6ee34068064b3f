/*
 * Shows a launch screen and after one second picks the next screen from the "first" flag in the
 * "zhuoyue" preferences. When the flag is true, a stored session hands control to Util.openMain,
 * and without one LoginActivity opens. When it is false, GuideActivity opens. getLogin posts a
 * phone and password; code "9999" saves the user id, phone and user record and opens MainActivity,
 * and any other code or a failure returns to LoginActivity with a toast. onPause and onResume
 * report to the push SDK.
 */
package com.talsanex.user.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.MainActivity;
import com.talsanex.user.R;
import com.talsanex.user.bean.User;
import com.talsanex.user.util.MyDbUtils;
import com.talsanex.user.util.Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

public class LaunchActivity extends BaseActivity {
    public SharedPreferences mSp;
    public static Handler handler;
    /**
     * Loaded in onCreate and only read here; nothing in this class writes the "first" key.
     */
    boolean first = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_launch);
        mSp = getSharedPreferences("zhuoyue", MODE_PRIVATE);
        // The default false means a profile without the key goes to GuideActivity.
        first = mSp.getBoolean("first", false);

        // The choice runs once, 1000 ms after creation, on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (first) {
                    String sessionId = Util.getSharedPref(LaunchActivity.this,"sessionId");
                    // With a stored session Util.openMain takes over navigation; this branch does not
                    // finish the activity itself.
                    if (!TextUtils.isEmpty(sessionId)){
                        Util.openMain(LaunchActivity.this,"1",LaunchActivity.this);

                    }else {
                        Intent intent = new Intent();
                        intent.setClass(LaunchActivity.this, LoginActivity.class);
                        LaunchActivity.this.startActivity(intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(LaunchActivity.this, GuideActivity.class);
                    LaunchActivity.this.startActivity(intent);
                    finish();
                }
            }
        },1000);
    }

    private void getLogin(String upass, String phone) {
        RequestParams params=new RequestParams();
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("upass",upass);
        Util.postRequest(params, "/user_login.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json=new JSONObject(responseInfo.result);
                    // Only code "9999" counts as success; on any other code the server's msg text
                    // is shown.
                    if(json.optString("code").equals("9999")){
                        String data=json.optString("data");
                        User user= JSON.parseObject(data, User.class);
                        // The id and phone go to shared preferences and the full user to the local
                        // database, then MainActivity opens.
                        Util.putSharedPref(LaunchActivity.this, "id",user.id);
                        Util.putSharedPref(LaunchActivity.this, "phone", phone);
                        MyDbUtils.getDbUtil(LaunchActivity.this).saveOrUpdate(user);
                        startActivity(new Intent(LaunchActivity.this, MainActivity.class));
                    } else {
                        startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
                        Util.getToast(LaunchActivity.this, json.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after either branch and after a caught exception, so the dialog always
                // closes and this screen finishes.
                Util.stopProgressDialog();
                finish();
            }
            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure closes the dialog, shows "登录失败" and goes to LoginActivity.
                Util.stopProgressDialog();
                Util.getToast(LaunchActivity.this, "登录失败");
                startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call below so the push SDK sees each pause and resume of this
        // screen.
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }
}

/*
 * Edits the account value stored under the "zfb" preference. The field is prefilled from that
 * cached value. Saving posts the trimmed text to "/savePersonInfo.do" with functionName
 * "alipayAccount", and on status "0" the activity caches the new value, returns RESULT_OK and
 * closes.
 */
package com.talsanex.user.activity.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talsanex.user.R;
import com.talsanex.user.activity.BaseActivity;
import com.talsanex.user.bean.User;
import com.talsanex.user.util.Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class BangDingActivity extends BaseActivity {
    private EditText edt_name;
    private String name,title;
    private String sessionId, tag;
    private User user;
    /**
     * The cached account value; when it is non-empty it replaces whatever initView first put in
     * the field.
     */
    private String zfb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getIntent().getStringExtra("tag");
        sessionId = Util.getSharedPref(this, "sessionId");
        String id = Util.getSharedPref(this, "id");
        setContentView(R.layout.activity_bd);
        zfb = Util.getSharedPref(this, "zfb");
        user = Util.getUser(this, id);
        initView();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.title);
        // Only tag "5" assigns a title. Any other tag leaves title at its field default.
        if ("5".equals(tag)) {
            title = "设置支付宝";
        }
        tv_title.setText(title);
        // Passing this as the listener requires BaseActivity to implement View.OnClickListener,
        // and the click then lands in the onClick override below.
        findViewById(R.id.save).setOnClickListener(this);
        edt_name = (EditText) findViewById(R.id.edt_name);
        // name has not been assigned before the first save, so the field starts empty unless the
        // cached value below fills it.
        edt_name.setText(name);
        if(zfb!=null&&!"".equals(zfb)){
        	edt_name.setText(zfb);
        }
    }

    /**
     * Calls the superclass first, then runs changeInfo for every click this override receives.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        changeInfo();
    }

    public void changeInfo() {
        name = edt_name.getText().toString().trim();
        // The text is trimmed, so blank input is rejected with a toast before any request is sent.
        if (TextUtils.isEmpty(name)){
            Util.getToast(this, "支付宝帐号不能为空");
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("functionName", "alipayAccount");
        params.addBodyParameter("value", name);
        Util.postRequest(params, "/savePersonInfo.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject obj_json = new JSONObject(responseInfo.result);
                    String msg = obj_json.optString("msg");
                    if ("0".equals(obj_json.optString("status"))) {
                        Util.getToast(BangDingActivity.this, msg);
                        // The cache is updated only after the server confirms status "0".
                        Util.putSharedPref(BangDingActivity.this, "zfb", name);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // A non-zero status shows the server's msg, and both the cache and the
                        // screen stay as they were.
                        Util.getToast(BangDingActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network failure shows nothing and leaves the screen open with the typed value.
            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

}

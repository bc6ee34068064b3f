/*
 * Edits the cached user's username. The User is loaded through Util.getUser using the stored "id"
 * pref and prefills the field. Saving posts the trimmed text to "/savePersonInfo.do" with
 * functionName "username". On status "0" the activity writes the updated User back with
 * Util.saveUser and returns the name to its caller.
 */
package com.talsanex.user.activity.my;

import android.content.Intent;
import android.os.Bundle;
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

public class ChangeNickName extends BaseActivity {
    private EditText edt_name;
    private String name;
    private String sessionId;
    /**
     * The cached User. It is modified and saved only after the server confirms the change.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = Util.getSharedPref(this, "sessionId");
        String id = Util.getSharedPref(this, "id");
        setContentView(R.layout.activity_changenickname);
        // initView reads user.username, so a user must already be cached under the stored id.
        user = Util.getUser(this, id);
        initView();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText("修改昵称");
        findViewById(R.id.save).setOnClickListener(this);
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_name.setText(user.username);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The text is trimmed and then sent as it is, even when empty.
        name = edt_name.getText().toString().trim();
        changeInfo();
    }

    public void changeInfo(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId",sessionId);
        params.addBodyParameter("functionName","username");
        params.addBodyParameter("value",name);
        Util.postRequest(params,"/savePersonInfo.do",new RequestCallBack<String>(){

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject obj_json = new JSONObject(responseInfo.result);
                    String msg = obj_json.optString("msg");
                    if("0".equals(obj_json.optString("status"))){
                        // The local copy is updated only after status "0". The caller gets the new
                        // name as the "name" extra with RESULT_OK.
                        user.username =name;
                        Util.saveUser(ChangeNickName.this,user);
                        Intent  intent = new Intent();
                        intent.putExtra("name",name);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        // A non-zero status shows the server's msg, and the local User stays
                        // unchanged.
                        Util.getToast(ChangeNickName.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network failure shows nothing, and the screen stays open with the typed name.
            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }
}

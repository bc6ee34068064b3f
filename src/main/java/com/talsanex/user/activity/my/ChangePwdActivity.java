/*
 * Collects the old password and the new password entered twice, checks them on the device, and
 * posts them with the stored session id to the password-change endpoint. onClick captures the
 * field values and changePwd's request and callback read them later, so the click handler must run
 * first. When the status is "0", the confirmed new password is written to shared preferences and
 * the screen closes. The server's msg is shown as a toast in either case.
 */
package com.talsanex.user.activity.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talsanex.user.R;
import com.talsanex.user.activity.BaseActivity;
import com.talsanex.user.util.Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**修改登录密码**/
public class ChangePwdActivity extends BaseActivity{
	private String sessionId;
	private EditText edt_oldpwd;  //旧密码
	private EditText edt_sureoldpwd; //确认旧密码
	private EditText edt_new_pwd; //新密码
	private EditText edt_surenewpwd; //确认新密码
	private String old_pwd;
	private String sureoldpwd;
	private String new_pwd;
	private String surenewpwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changgepwd);
		sessionId = Util.getSharedPref(this, "sessionId");
		initView();
	}
	private void initView() {
		((TextView)(findViewById(R.id.title))).setText("修改密码");
		edt_oldpwd = (EditText)findViewById(R.id.old_pwd);
		edt_sureoldpwd = (EditText)findViewById(R.id.sure_old_pwd);
		edt_new_pwd = (EditText)findViewById(R.id.new_pwd);
		edt_surenewpwd = (EditText)findViewById(R.id.sure_new_pwd);
		findViewById(R.id.save).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.save:
			// Values are trimmed, so input of only spaces counts as empty in the checks below, and
			// the trimmed form is what gets sent.
			old_pwd = edt_oldpwd.getText().toString().trim();
			sureoldpwd = edt_sureoldpwd.getText().toString().trim();
			new_pwd = edt_new_pwd.getText().toString().trim();
			surenewpwd = edt_surenewpwd.getText().toString().trim();
			if(TextUtils.isEmpty(old_pwd)){
				Util.getToast(this, "请输入旧密码");
				return;
			}
			if(TextUtils.isEmpty(new_pwd)){
				Util.getToast(this, "请输入新密码");
				return;
			}
			if(TextUtils.isEmpty(surenewpwd)){
				Util.getToast(this, "请再次输入新密码");
				return;
			}
			// Checks run in screen order and stop at the first failure, so one tap shows at most
			// one toast; the confirm-old field is not among them.
			if(!new_pwd.equals(surenewpwd)){
				Util.getToast(this, "两次密码不一致");
				return;
			}
			changePwd();
			break;
		default:
			break;
		}
	}
	private void changePwd() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("pass", old_pwd);
		params.addBodyParameter("oldpass", sureoldpwd);
		params.addBodyParameter("newpass", new_pwd);
		params.addBodyParameter("renewpass", surenewpwd);
		Util.postRequest(params, "/tochangePasswd.do", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject data = new JSONObject(responseInfo.result);
					// The toast below still runs after finish(), so the server message appears as
					// the screen closes.
					if("0".equals(data.optString("status"))){
						Util.putSharedPref(ChangePwdActivity.this, "password", surenewpwd);
						finish();
					}
					String msg = data.optString("msg");
					Util.getToast(ChangePwdActivity.this, msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
}

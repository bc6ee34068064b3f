/*
 * Sets a password either to finish identity verification or to reset a forgotten one, using the
 * phone, code, tag and inviteCode extras. A non-null tag selects the first flow: the title reads
 * 设置密码, and renZheng posts the password with the stored sessionId and inviteCode, saves the
 * returned user, and opens a screen chosen by the tag. A null tag selects the reset flow, which
 * VerifyActivity starts without a tag. In that flow setPwd posts phone, code and password, calls
 * the application's exit, opens LoginActivity and stores the new password. The watcher-driven
 * button check and the eye-icon toggles work as on the registration password screen.
 */
package com.talsanex.user.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.MainActivity;
import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.activity.my.CouponrActivity;
import com.talsanex.user.activity.my.SecurityActivity;
import com.talsanex.user.bean.User;
import com.talsanex.user.util.Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

//设置或重置密码页面
public class SetPasswordActivity2 extends BaseActivity {

	private EditText edt_pwd;
	private EditText edt_sure_password; // 再次输入的密码
	private Button btn_sure;
	private  ImageView iv_xianshi; // 显示密码按钮
	private boolean pwd_show = false;
	private ImageView iv_sure_xianshi;
	private boolean pwd_show_sure = false;

	// 获取上个页面传递过来的参数
	private String code;
	private String phone;
	// 判断是重置还是设置
	private String tag;
	private String inviteCode;
	/**
	 * Kept as a field because setPwd sends it and, after success, its callback stores it.
	 */
	private String pwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpass2);
		MyApplication.getInstance().pushActivity(this);
		// 获取上个界面传递过来的验证码和电话号码
		code = getIntent().getStringExtra("code");
		phone = getIntent().getStringExtra("phone");
		tag = getIntent().getStringExtra("tag");
		inviteCode=getIntent().getStringExtra("inviteCode");
		initView();
	}

	private void initView() {
		// 有tag时为设置密码，否则为重置密码
		TextView tv_title = (TextView) findViewById(R.id.title);
		if (tag!=null) {
			tv_title.setText("设置密码");
		}else {
			tv_title.setText("重置密码");
		}
		
		edt_pwd = (EditText) findViewById(R.id.password);
		edt_sure_password = (EditText) findViewById(R.id.sure_password);
		// 监听密码输入框，两个输入框都不为空时确认按钮可用
		edt_pwd.addTextChangedListener(new TextChange());
		// 监听再次输入密码框，两个输入框都不为空时确认按钮可用
		edt_sure_password.addTextChangedListener(new TextChange());
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		// 显示
		iv_xianshi = (ImageView) findViewById(R.id.xianshi);
		// 再次输入
		iv_sure_xianshi = (ImageView) findViewById(R.id.sure_xianshi);
		iv_xianshi.setOnClickListener(this);
		iv_sure_xianshi.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.xianshi:
			// 密码显示状态
			if (pwd_show) {
				iv_xianshi.setImageResource(R.mipmap.visiblegrey);
				edt_pwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				pwd_show = false;
			} else {
				iv_xianshi.setImageResource(R.mipmap.visibleblack);
				edt_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				pwd_show = true;
			}
			break;
		case R.id.sure_xianshi:
			// 密码显示状态
			if (pwd_show_sure) {
				iv_sure_xianshi.setImageResource(R.mipmap.visiblegrey);
				edt_sure_password.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				pwd_show_sure = false;
			} else {
				iv_sure_xianshi.setImageResource(R.mipmap.visibleblack);
				edt_sure_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				pwd_show_sure = true;
			}
			break;
		case R.id.btn_sure: // 点击按钮获取两个密码文本的内容判断是否一致
			// Assigned before branching so setPwd reads the value just entered; renZheng instead
			// gets the confirmed copy, which equals pwd after trimming.
			pwd = edt_pwd.getText().toString().trim();
			String sure_password = edt_sure_password.getText().toString().trim();
			if (pwd.equals(sure_password)) {
				if (tag!=null) {
					//设置密码，认证身份
					 renZheng(sure_password);
				} else {
					setPwd(); // 忘记密码,设置新的密码
				}

			} else {
				Util.getToast(this, "两次密码不一致");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置密码，认证身份
	 * */
	private void renZheng(String password) {
		// Read from the same "sessionId" key that SetPasswordActivity writes after registration.
		String sessionId = Util.getSharedPref(this, "sessionId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("phone_code", code);
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("inviteCode", inviteCode);
		params.addBodyParameter("password", password);
		params.addBodyParameter("appType", "0");
		// post请求
		Util.postRequest(params, "/userByOpenidIdentification.do", new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String status = json.optString("status");
							if (status.equals("0")) {
								String data = json.optString("data");
								User user = JSON.parseObject(data, User.class);
								Util.saveUser(SetPasswordActivity2.this, user);

								// 根据tag跳转到对应页面
								if ("1".equals(tag)) {
									startActivity(new Intent(SetPasswordActivity2.this,MainActivity.class));
								} else if ("2".equals(tag)) {
									startActivity(new Intent(SetPasswordActivity2.this,SecurityActivity.class));
								}else {
									startActivity(new Intent(SetPasswordActivity2.this,CouponrActivity.class));
								}
								// Closing this screen after navigating keeps it out of the back
								// stack, so Back does not return to password entry.
								finish();
							}else {
								// In this flow the server message is shown only for a non-zero
								// status.
								Util.getToast(SetPasswordActivity2.this, json.optString("msg"));
							}
						} catch (Exception exception) {
							exception.printStackTrace();
						}
						Util.stopProgressDialog();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						Util.stopProgressDialog();
						Util.getToast(SetPasswordActivity2.this, "验证失败");
					}
				});

	}

	/**
	 * 重置新密码提交
	 * */
	private void setPwd() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("phone_code", code);
		params.addBodyParameter("password", pwd);
		// post请求
		Util.postRequest(params, "/setPasswd.do", new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					JSONObject  json=new JSONObject(responseInfo.result);
					Util.getToast(SetPasswordActivity2.this,json.optString("msg"));
					String status = json.optString("status");
					if (status.equals("0")) {
						// The order is fixed: the application's exit runs first, LoginActivity is
						// started next, and the new password is then saved under the "password"
						// key.
						MyApplication.getInstance().exit();
						startActivity(new Intent(SetPasswordActivity2.this, LoginActivity.class));
						Util.putSharedPref(SetPasswordActivity2.this, "password",pwd);
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				Util.stopProgressDialog();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Util.getToast(SetPasswordActivity2.this, "设置失败");
			}
		});

	}

	// 两个密码输入框都不为空时启用确认按钮，否则禁用并置灰
	private void check() {
		boolean hasPwd;
		boolean hasSurePwd;
		if (edt_pwd.getText().length() > 0) {
			hasPwd = true;
		} else {
			hasPwd = false;
		}
		if (edt_sure_password.getText().length() > 0) {
			hasSurePwd = true;
		} else {
			hasSurePwd = false;
		}
		// Same rule as on the registration screen: both fields need at least one character before
		// the button is enabled and turns white.
		if (hasPwd & hasSurePwd) {
			btn_sure.setTextColor(Color.WHITE);
			btn_sure.setEnabled(true);
		} else {
			btn_sure.setTextColor(-10066330);
			btn_sure.setEnabled(false);
		}
	}

	/**
	 * Every callback calls check, so the button state follows each edit in either field.
	 */
	class TextChange implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			check();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			check();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			check();
		}
	}
}

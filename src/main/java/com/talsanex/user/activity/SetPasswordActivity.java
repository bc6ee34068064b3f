/*
 * Collects the new password twice during registration and submits it together with the phone and
 * code that arrived in the "registerInfo" extra. The confirm button is enabled only while both
 * fields are non-empty, because every edit in either field runs check through a TextChange
 * watcher. Each eye icon switches its own field between hidden and plain input, and a flag tracks
 * which state that field is in. On submit the two trimmed values must match before getRegister
 * posts them. If the server reports status "0", the returned user's id is registered as a JPush
 * tag, and only when that tag call succeeds are the sessionId saved and PreferenceActivity opened.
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

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.bean.RegisterInfo;
import com.talsanex.user.bean.User;
import com.talsanex.user.util.Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

//注册输入第二次密码页面
public class SetPasswordActivity extends BaseActivity {

	private EditText edt_pwd;
	private EditText edt_sure_password;  //再次输入的密码
	private Button btn_sure;
	/**
	 * Read once in onCreate, and it must be present: the confirm click writes the password into it
	 * and getRegister reads phone and phone_code from it.
	 */
	private RegisterInfo registerInfo;
	private ImageView iv_xianshi;  //显示密码按钮
	/**
	 * True while the first field shows plain text; each tap on its icon flips it along with the
	 * icon and input type.
	 */
	private boolean pwd_show = false;
	
	private ImageView iv_sure_xianshi ;
	private boolean pwd_show_sure = false;
	/**
	 * Kept as a field rather than a local because the JPush callback reads user.sessionId after
	 * onSuccess has already returned.
	 */
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpass);
		
		//把当前页面增加到application中，方面管理退出时用
		MyApplication.getInstance().pushActivity(this);
		//获取上个页面传递过来的bean对象
		registerInfo=(RegisterInfo) getIntent().getSerializableExtra("registerInfo"); 
		//初始化View
		initView();
	}

	private void initView() {
		//设置页面标题
		((TextView) findViewById(R.id.title)).setText("设置密码");
		edt_pwd = (EditText) findViewById(R.id.password);
		edt_sure_password = (EditText) findViewById(R.id.sure_password);
		//监听密码输入框，两个输入框都不为空时确认按钮可用
		edt_pwd.addTextChangedListener(new TextChange()); 
		//监听再次输入密码框，两个输入框都不为空时确认按钮可用
		edt_sure_password.addTextChangedListener(new TextChange());
		
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
			//显示
		 iv_xianshi = (ImageView) findViewById(R.id.xianshi);
		//再次输入
		 iv_sure_xianshi = (ImageView) findViewById(R.id.sure_xianshi);
		 iv_xianshi.setOnClickListener(this);
		 iv_sure_xianshi.setOnClickListener(this);
	}
	//界面控件的点击事件
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.xianshi:
			// 密码显示状态
			if (pwd_show) {
				iv_xianshi.setImageResource(R.mipmap.visiblegrey);
				// The hidden state combines the text class with the password variation, so the
				// field masks its characters again.
				edt_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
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
				edt_sure_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				pwd_show_sure = false;	
			} else {
				iv_sure_xianshi.setImageResource(R.mipmap.visibleblack);
				edt_sure_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				pwd_show_sure = true;
			}
			break;
		case R.id.btn_sure:
			// Both values are trimmed before comparing and submitting, so " abc" and "abc " both
			// become "abc", match, and "abc" is sent.
			String pwd = edt_pwd.getText().toString().trim();
			String sure_password = edt_sure_password.getText().toString().trim();
			if (pwd.equals(sure_password)) {
				registerInfo.password=pwd;
				getRegister();	
			}else {
				Util.getToast(SetPasswordActivity.this, "两次密码不一致");
			}	
			break;
		default:
			break;
		}
	}
	/**
	 * 提交注册数据
	 * */

	private void getRegister() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", registerInfo.phone);
		params.addBodyParameter("phone_code", registerInfo.phone_code);
		params.addBodyParameter("password", registerInfo.password);
		// The app type is sent as the fixed string "0" with every registration.
		params.addBodyParameter("appType", "0");
		//post请求
		Util.postRequest(params, "/add_new_user.do", new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					// The server's msg is shown whatever the status is; only status "0" continues
					// to tagging.
					Util.getToast(SetPasswordActivity.this,json.optString("msg"));
					String status = json.optString("status");
					if (status.equals("0")) {
						String data = json.optString("data");
						 user = JSON.parseObject(data, User.class);
						Set<String> tag = new HashSet<String>();
						tag.add(user.id);
						// The user id becomes the only tag, passed through JPush's own tag filter
						// before it is set.
						tag = JPushInterface.filterValidTags(tag);
						JPushInterface.setAliasAndTags(
								SetPasswordActivity.this.getApplicationContext(),
								null, tag, new TagAliasCallback() {

									@Override
									public void gotResult(int code, String alias, Set<String> tags) {
										// code： 返回码，
										// 0表示成功。
										// 6002 Set tag timeout. 设置超时 建议重试
										switch (code) {
										// Code 0 is the only result that stores the session and
										// moves to the next screen.
										case 0:
											// 极光推送打标签，成功之后再打开该activity
											// 存储sessionid
											Util.putSharedPref(SetPasswordActivity.this, "sessionId", user.sessionId);
											startActivity(new Intent(SetPasswordActivity.this,PreferenceActivity.class));
											Util.stopProgressDialog();
											break;
										// A timeout (6002) is reported as a failed registration;
										// any other non-zero code is ignored without feedback.
										case 6002:
											Util.getToast(SetPasswordActivity.this, "注册失败");
											Util.stopProgressDialog();
											break;
										default:
											break;
										}
									}
								});
					}
					
				} catch (Exception exception) {
					// A malformed response or a missing data field lands here, is only printed,
					// and then falls through to close the dialog.
					exception.printStackTrace();
				}
				// This runs as soon as the response is handled, even while the JPush tag call is
				// still pending; the tag callback stops the dialog again.
				Util.stopProgressDialog();
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				Util.stopProgressDialog();
				Util.getToast(SetPasswordActivity.this, "注册失败");
			}
		});
		
		
	
	}
	//两个密码输入框都不为空时启用确认按钮，否则禁用并置灰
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
		// Both flags are already computed, so the non-short-circuit & gives the same result as &&.
		if (hasPwd & hasSurePwd) {
			btn_sure.setTextColor(Color.WHITE);
			btn_sure.setEnabled(true);
		} else {
			// Disabled state: the button gets this colour value and stops accepting taps until
			// both fields have text.
			btn_sure.setTextColor(-10066330);
			btn_sure.setEnabled(false);
		}
	}
	/**
	 * The watcher calls check from all three callbacks and ignores its arguments, because check
	 * reads both fields directly; that lets one class serve either field.
	 */
	class TextChange implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			check();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			check();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			check();
		}
	}
}

/*
 * Collects a phone number and an SMS verification code for sign-up, then hands them on to
 * SetPasswordActivity. getVerification asks the server to send the code and, on success, starts a
 * 60-second countdown. The static handler drives that countdown, rewriting the verification button
 * label each second and re-enabling the button at zero. check runs on every text or checkbox
 * change and decides which buttons are usable from the fields, the agreement box and countdown.
 * Two links open agreement pages in a web activity.
 */
package com.talsanex.user.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.bean.RegisterInfo;
import com.talsanex.user.util.Util;
import com.talsanex.user.webview.MyWebActivity2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Static handler that posts countdown messages to itself; onDestroy and getVerification remove
	 * its pending STARTTIME messages.
	 */
	public static Handler handler;
	protected static final int STARTTIME = 0;
	
	private TextView tv_title;

	private EditText edt_phone, edt_code;
	private CheckBox box;

	private Button btn_login;
	private TextView btn_verification;

	private String phone, code;

	private boolean pwd_show = false;
	private boolean pwd_show_sure = false;

	/**
	 * Seconds left, as last set by the handler; check treats 0 as no countdown running.
	 */
	private int countdown;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before initView, which looks up its views.
		this.setContentView(R.layout.activity_register);
		
		MyApplication.getInstance().pushActivity(this);

		// 定时器
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case STARTTIME:
					// Each STARTTIME message carries the seconds left in arg1. The label shows it
					// and, while it is above zero, a message with one less is posted a second
					// later. Starting from 60, the label counts 60, 59 down to 0 over about a
					// minute, and at 0 the button is re-enabled.
					countdown = msg.arg1;
					btn_verification.setText("重新获取(" + countdown + ")");
					if (countdown > 0) {
						countdown--;
						Message message = new Message();
						message.what = STARTTIME;
						message.arg1 = countdown;
						handler.sendMessageDelayed(message, 1000);
					} else {
						getShowVerificationButton();
						btn_verification.setText("重新获取");
					}
					break;
				}
			};
		};

		initView();
		super.onCreate(savedInstanceState);

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("注册");
		
		btn_verification = (TextView) findViewById(R.id.btn_verification);
		btn_verification.setOnClickListener(this);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);

		edt_phone = (EditText) findViewById(R.id.phone);
		edt_phone.addTextChangedListener(new TextChange());

		edt_code = (EditText) findViewById(R.id.code);
		edt_code.addTextChangedListener(new TextChange());

		box = (CheckBox) findViewById(R.id.isagree);
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				check();
			}
		});
		findViewById(R.id.agrement).setOnClickListener(this);
		findViewById(R.id.ys).setOnClickListener(this);;
		
	}

	private void check() {
		boolean hasPhone = edt_phone.getText().length() > 0 ? true : false;
		boolean hasCode = edt_code.getText().length() > 0 ? true : false;
		boolean isAgreed = box.isChecked();

		// The verification button is usable only when a phone number is typed and no countdown is
		// running.
		if (hasPhone) {// 手机号有值才能点击获取验证码按钮
			if (countdown == 0) {
				getShowVerificationButton();
			} else {
				getDisabledVerificationButton();
			}
		} else {
			getDisabledVerificationButton();
		}

		// Next is enabled only when phone, code and the agreement box are all set; & on booleans
		// gives the same result as && here.
		if (hasPhone & hasCode & isAgreed) {
			btn_login.setTextColor(Color.WHITE);
			btn_login.setEnabled(true);
		} else {
			btn_login.setTextColor(0xff666666);
			btn_login.setEnabled(false);
		}
	}

	/**
	 * 显示获取验证码按钮
	 */
	public void getShowVerificationButton() {
		btn_verification.setClickable(true);
		btn_verification.setBackgroundResource(R.drawable.btn_register_verifiction_bg);
	}

	/**
	 * 获取验证码按钮不可点击
	 */
	public void getDisabledVerificationButton() {
		btn_verification.setClickable(false);
		btn_verification.setBackgroundResource(R.drawable.bg_register_verification_bg);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_verification:
			
			String mobile = edt_phone.getText().toString().trim();
			
			// An empty number is refused; otherwise the button is disabled at once, so a second
			// tap can't send another request before the reply.
			if (TextUtils.isEmpty(mobile)) {
				Util.getToast(RegisterActivity.this, "手机号不能为空");
				return;
			}else {
				getDisabledVerificationButton();
				getVerification(mobile);
				Util.hideSoft(RegisterActivity.this.getApplicationContext(), btn_verification);
			}
			break;

		case R.id.btn_login:
			// No request is made here: the phone and code travel to SetPasswordActivity inside a
			// RegisterInfo extra.
			phone = edt_phone.getText().toString();
			code = edt_code.getText().toString();

	    	RegisterInfo registerInfo = new RegisterInfo();
	    	registerInfo.phone = phone;
	    	registerInfo.phone_code = code;
			startActivity(new Intent(this, SetPasswordActivity.class).putExtra("registerInfo", registerInfo));
			break;

		case R.id.agrement:
			// Both links open MyWebActivity2 and differ only in the tag extra, "1" or "12".
			startActivity(new Intent(this, MyWebActivity2.class).putExtra("tag", "1"));
			break;
		case R.id.ys:
			startActivity(new Intent(this, MyWebActivity2.class).putExtra("tag", "12"));
			break;
		}
	}

	private void getRegister() {
		// The session id is read under the key "sessionid" and sent as a PHPSESSID cookie,
		// together with the phone and code.
		String sessionid = Util.getSharedPref(this, "sessionid");
		
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("verifycode", code);
		
		params.addHeader("Cookie", "PHPSESSID=" + sessionid);
		
		Util.postRequest(params, "/add_new_user.do", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					Util.getToast(RegisterActivity.this, json.optString("msg"));

					// Only response code "8888" closes the screen; msg is toasted whatever the
					// result.
					if (json.optString("code").equals("8888")) {
						finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				Util.stopProgressDialog();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Util.getToast(RegisterActivity.this, "注册失败");
			}
		});

	}

	/**
	 * 手机获取验证码
	 */
	private void getVerification(String phone) {
		// Any countdown still running is cancelled first, so two countdowns never post to the
		// button at once.
		handler.removeMessages(RegisterActivity.STARTTIME);
		Util.startProgressDialog(this, "获取验证码中", false);
		
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("appType", "0");

		Util.postRequest(params, "/send_sms_for_register.do", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String msg = jsonObject.optString("msg");
					// Status "0" starts the countdown at 60 seconds; any other status re-enables
					// the button so the user can ask again.
					if (jsonObject.optString("status").equals("0")) {
						Util.getToast(RegisterActivity.this, msg);
						
						Message message = Message.obtain();
						message.what = STARTTIME;
						message.arg1 = 60;
						handler.sendMessage(message);
					} else {
						getShowVerificationButton();
					}
					Util.getToast(RegisterActivity.this, msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The dialog started above is stopped after every success callback, parsed or not,
				// and in onFailure too.
				Util.stopProgressDialog();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// A network failure re-enables the button and closes the dialog.
				Util.getToast(RegisterActivity.this, "获取验证码失败");
				getShowVerificationButton();
				Util.stopProgressDialog();
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Pending countdown messages are removed so the handler doesn't update views after the
		// screen is gone.
		handler.removeMessages(RegisterActivity.STARTTIME); // 取消消息
		super.onDestroy();
	}

	/**
	 * Re-runs check at each stage of any edit to the phone or code field, so the buttons follow
	 * the text as it changes.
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
		public void onTextChanged(CharSequence cs, int start, int before, int count) {
			check();
		}

	}
}

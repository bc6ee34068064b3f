/*
 * Verifies a phone number for registration. Tapping the code button posts the trimmed number to
 * send_sms_for_register.do, and a status "0" reply starts a 60-second countdown. The countdown
 * runs on a Handler whose message re-posts itself every second with one less in arg1, until it
 * reaches zero and the code button is enabled again. check keeps the code button clickable only
 * while a phone is entered and no countdown is running, and enables the next button once both
 * phone and code are filled. The next button checks nothing itself: it passes the raw phone and
 * code, with no tag, to SetPasswordActivity2, which therefore runs its reset flow.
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
import android.widget.EditText;
import android.widget.TextView;

import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.util.Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册时验证手机号页面
 * */
public class VerifyActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_login;
	private TextView btn_verification;
	private TextView tv_title;
	private EditText edt_phone; // 手机
	private EditText edt_code;  // 验证码
	private String phone;
	private String code;
	/**
	 * Seconds left on the resend countdown, copied from each message's arg1; 0 means no countdown
	 * is running.
	 */
	private int countdown; // 倒计时控制
	/**
	 * Static and recreated on every onCreate; onDestroy removes its pending ticks so the countdown
	 * stops with the screen.
	 */
	public static Handler handler;
	protected static final int STARTTIME = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_verify);

		// 把当前页面增加到application中，方面管理退出时用
		MyApplication.getInstance().pushActivity(this);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case STARTTIME:
					// Worked trace: arg1 60 shows "(60)" and posts 59 one second later, and so on
					// down to 0. That last tick shows "(0)" briefly, then the label becomes "重新获取"
					// and the button is enabled.
					countdown = msg.arg1;
					btn_verification.setText("重新获取(" + countdown + ")");
					if (countdown > 0) {
						countdown--;
						// A fresh message is posted for each tick because the handled one is still
						// being processed.
						Message message = new Message();
						message.what = STARTTIME;
						message.arg1 = countdown;
						handler.sendMessageDelayed(message, 1000);
					} else {
						getShowVerificationButton();
						btn_verification.setText("重新获取");
					}
					break;
				default:
					break;
				}
			}

		};
		initView();
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化控件
	 * */

	private void initView() {
		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("验证手机");
		btn_verification = (TextView) findViewById(R.id.btn_verification);
		btn_verification.setOnClickListener(this);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		edt_phone = (EditText) findViewById(R.id.phone);
		edt_phone.addTextChangedListener(new TextChange()); // 号码输入框
		edt_code = (EditText) findViewById(R.id.code);
		edt_code.addTextChangedListener(new TextChange()); // 验证码输入框

	}

	/**
	 * 检测手机号和验证码输入框是否有值，如果有值则更改对应的按钮颜色
	 * */

	private void check() {
		boolean hasPhone;
		boolean hasCode;
		if (edt_phone.getText().length() > 0) {
			hasPhone = true;
		} else {
			hasPhone = false;
		}
		if (edt_code.getText().length() > 0) {
			hasCode = true;
		} else {
			hasCode = false;
		}
		if (hasPhone) {
			// During a countdown, typing in the phone field does not enable the button again.
			if (countdown == 0) {
				getShowVerificationButton(); // 显示验证按钮
			} else {
				getDisabledVerificationButton(); // 禁用验证按钮
			}
		} else {
			getDisabledVerificationButton();
		}
		// Only presence is checked here; the phone format and the code are not validated on this
		// screen.
		if (hasPhone & hasCode) {
			btn_login.setTextColor(Color.WHITE);
			btn_login.setEnabled(true);

		} else {
			btn_login.setTextColor(-10066330);
			btn_login.setEnabled(false);
		}
	}

	/**
	 * 停用验证按钮的点击并设置不可点击的背景
	 */
	public void getDisabledVerificationButton() {
		btn_verification.setClickable(false);
		btn_verification.setBackgroundResource(R.drawable.bg_register_verification_bg);
	}

	/**
	 * 启用验证按钮的点击并设置可点击的背景
	 */
	public void getShowVerificationButton() {
		btn_verification.setClickable(true);
		btn_verification.setBackgroundResource(R.drawable.btn_register_verifiction_bg);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_login:
			// Unlike the code request, these values are passed untrimmed.
			phone = edt_phone.getText().toString();
			code = edt_code.getText().toString();
			startActivity(new Intent(this, SetPasswordActivity2.class)
					.putExtra("code", code).putExtra("phone", phone));
			break;
		case R.id.btn_verification:
			String mobile = edt_phone.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) { // 判断是否为空
				Util.getToast(this, "手机号不能为空");
				return;
			}
			// The button is disabled before the request so repeated taps cannot send several SMS
			// requests. It is enabled again on a network failure or a non-zero status.
			getDisabledVerificationButton();
			getVerification(mobile);
			Util.hideSoft(getApplicationContext(), btn_verification);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 * */
	private void getVerification(String phone) {
		// Drops any pending tick so an earlier countdown cannot keep running alongside the new
		// one.
		handler.removeMessages(STARTTIME);
		Util.startProgressDialog(this, "获取验证码中", false);
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("flag", "1");

		Util.postRequest(params, "/send_sms_for_register.do",
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String msg = jsonObject.optString("msg");
							String status = jsonObject.optString("status");
							if (status.equals("0")) {
								Util.getToast(VerifyActivity.this, msg);
								Message message = Message.obtain();
								message.what = STARTTIME;
								// Starting value of the countdown in seconds, counted down by
								// handleMessage.
								message.arg1 = 60;
								handler.sendMessage(message);
							} else {
								// A non-zero status starts no countdown, so the user can request
								// again at once.
								getShowVerificationButton();
							}

							Util.getToast(VerifyActivity.this, msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Util.stopProgressDialog();
					}

					@Override
					public void onFailure(HttpException e, String s) {

						Util.getToast(VerifyActivity.this, "获取验证码失败");
						getShowVerificationButton();
						Util.stopProgressDialog();
					}
				});
	}

	/**
	 * 移除未处理的倒计时消息
	 */
	@Override
	protected void onDestroy() {
		handler.removeMessages(STARTTIME);
		super.onDestroy();
	}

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

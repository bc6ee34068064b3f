/*
 * Collects a phone number, an SMS code and an optional invite code, then passes them to
 * SetPasswordActivity2 as extras and finishes. Requesting a code posts the trimmed phone to
 * "/send_sms_for_register.do". On status "0" a 60-second countdown starts on the Handler: each
 * STARTTIME message posts the next one a second later and relabels the resend button. TextChange
 * calls check() on every edit, which sets the code and login buttons from the field contents and
 * the countdown field. The "tag" extra decides whether skipping or pressing back closes the screen
 * ("2") or opens MainActivity.
 */
package com.talsanex.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.MainActivity;
import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.bean.User;
import com.talsanex.user.util.Util;
import com.talsanex.user.webview.MyWebActivity2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyActivity2 extends BaseActivity implements View.OnClickListener {
	private EditText edt_phone,edt_code,edt_yaoqingma;
	private Button btn_login;
	private String phone;
	private String code;
	private String tag;
	/**
	 * btn_verification is a TextView used as the resend button; it is toggled with setClickable
	 * and a background swap rather than setEnabled.
	 */
	private TextView tv_title, btn_verification;
	protected static final int STARTTIME = 0;
	/**
	 * Seconds left in the resend countdown. It starts at the int default 0 and returns to 0 when
	 * the countdown ends, and check() reads it to tell whether a countdown is running.
	 */
	private int countdown;
	/**
	 * Assigned in onCreate. getVerification and onDestroy remove pending STARTTIME messages from
	 * it, and each tick schedules the next one through this same field.
	 */
	public static Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_verify2);
		MyApplication.getInstance().pushActivity(this);
		tag = getIntent().getStringExtra("tag");
		
		// Created before initView. Ticks touch btn_verification, which initView looks up, but the
		// first tick only arrives after a server reply, so the view exists by then.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Trace from arg1 = 60: the label shows "(60)" and arg1 59 is posted after 1000
				// ms, down to arg1 0. That tick shows "(0)", takes the else branch, makes the
				// button clickable again and sets the plain label. Because countdown is then 0,
				// later calls to check() keep the button clickable.
				case STARTTIME:
					countdown = msg.arg1;
					btn_verification.setText("重新获取("+countdown+")");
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
	
				default:
					break;
				}
			}
		};
		
		initView();
		// BaseActivity's onCreate runs only after the layout, the handler and the views are in
		// place.
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Looks up the views and wires the buttons and the three link views to onClick. Both text
	 * watchers are attached here, so check() first runs on the first edit, not at startup.
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("手机认证");
		
		btn_verification = (TextView) findViewById(R.id.btn_verification);
		btn_verification.setOnClickListener(this);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		
		edt_phone = (EditText) findViewById(R.id.phone);
		edt_yaoqingma = (EditText) findViewById(R.id.yaoqingma);
		
		edt_phone.addTextChangedListener(new TextChange());
		edt_code = (EditText) findViewById(R.id.code);
		edt_code.addTextChangedListener(new TextChange());
		
		findViewById(R.id.nobanging).setOnClickListener(this);
		findViewById(R.id.agrement).setOnClickListener(this);
		findViewById(R.id.ys).setOnClickListener(this);
	}

	/**
	 * All three callbacks call check(). It recomputes the button state from scratch, so calling it
	 * several times per edit is harmless.
	 */
	class TextChange implements TextWatcher{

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
		public void onTextChanged(CharSequence cs, int start, int before,
				int count) {
			check();
		}
	}

	//判断按钮是否可以显示
	private void check(){
		// hasPhone means the phone field is non-empty and hasCode means the code field is non-empty.
		// Neither is trimmed, so whitespace counts.
		boolean hasPhone, hasCode;
		//判断手机号
		if(edt_phone.getText().length()>0){
			hasPhone=true;
		}else{
			hasPhone=false;
		}
		
		if(edt_code.getText().length()>0){
			hasCode=true;
		}else{
			hasCode=false;
		}
		
		if(hasPhone){//如果手机号填写，获取验证码的按钮可以点击
			// countdown == 0 means no countdown is running. Typing during a countdown must not re-enable
			// the resend button.
			if(countdown==0){
			
				getShowVerificationButton();
			}else{
				getDisabledVerificationButton();
			}
		}else{//手机号未填写，获取验证码的按钮不可以点击
			getDisabledVerificationButton();
		}
		
		if(hasPhone&hasCode){//如果手机号以及验证码都填写了，登录按钮可以点击
			// Enabled login uses white text and disabled login uses grey, so colour and enabled
			// state always change together.
			btn_login.setTextColor(0xffffffff);
			btn_login.setEnabled(true);
		}
		else{//否则不可以点击
			btn_login.setTextColor(0xff666666);
			btn_login.setEnabled(false);
		}
	}

	/**
	 * 获取验证码可点击
	 * */
	public void getShowVerificationButton(){
		btn_verification.setClickable(true);
		btn_verification.setBackgroundResource(R.drawable.btn_register_verifiction_bg);
	}
	/**
	 * 获取验证码不可点击
	 * */
	public void getDisabledVerificationButton(){
		btn_verification.setClickable(false);
		btn_verification.setBackgroundResource(R.drawable.bg_register_verification_bg);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Phone and code are copied untrimmed and only the invite code is trimmed. Nothing is
		// verified here: the values and the tag go to SetPasswordActivity2, and this screen
		// closes.
		case R.id.btn_login:
			phone = edt_phone.getText().toString();
			code = edt_code.getText().toString();
			String inviteCode = edt_yaoqingma.getText().toString().trim();
			
			startActivity(new Intent(VerifyActivity2.this, SetPasswordActivity2.class).putExtra("tag", tag).putExtra("phone", phone).putExtra("code", code).putExtra("inviteCode", inviteCode));
			finish();
			break;
		case R.id.btn_verification:
			// Trimming means a phone made only of spaces gets the empty-phone toast. The button is
			// made non-clickable before the request and becomes clickable again on a failed reply
			// or when the countdown ends.
			String mobile = edt_phone.getText().toString().trim();
	    	if(TextUtils.isEmpty(mobile)){
	    		Util.getToast(this, "手机号不能为空");
	    		return;
	    	}
			getDisabledVerificationButton();
			getVerification(mobile);
			Util.hideSoft(getApplicationContext(), btn_verification);
			break;
		// This branch and the next both open MyWebActivity2 and differ only in the tag extra.
		case R.id.agrement://会员注册协议
			startActivity(new Intent(this, MyWebActivity2.class).putExtra("tag", "1"));
			break;
		case R.id.ys:
			startActivity(new Intent(this, MyWebActivity2.class).putExtra("tag", "12"));
			break;
		// With tag "2" the screen only closes. Otherwise MainActivity is started and this activity
		// stays on the back stack.
		case R.id.nobanging:
			if("2".equals(tag)){
				finish();
			}else{
				startActivity(new Intent(this, MainActivity.class));
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Reads the phone and code fields, so the login branch of onClick must have set them first. It
	 * posts them with the session id, the invite code and appType "0". Status "0" stores the phone
	 * in shared prefs and closes the screen, and any other status toasts the server's msg. The
	 * progress dialog is stopped on both success and failure.
	 */
	private void renZheng(){
		String inviteCode = edt_yaoqingma.getText().toString().trim();
		
		String sessionId = Util.getSharedPref(this, "sessionId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("phone_code", code);
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("inviteCode ", inviteCode );
		params.addBodyParameter("appType", "0");
		Util.postRequest(params, "/userByOpenidIdentification.do", new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					if (json.optString("status").equals("0")) {
						String data= json.optString("data");
						final User user=  JSON.parseObject(data, User.class);
						Util.putSharedPref(VerifyActivity2.this, "phone",
								phone);
						finish();
					} else {
						Util.getToast(VerifyActivity2.this, json.optString("msg"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				Util.stopProgressDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Util.stopProgressDialog();
				Util.getToast(VerifyActivity2.this, "登录失败");
			}
		});
	}
	
	/**
	 * 获取验证码
	 * 
	 * @param phone
	 */
	private void getVerification(String phone) {
		// Drops any pending tick so that an older countdown cannot run alongside the one a
		// successful reply starts.
		handler.removeMessages(STARTTIME);	
		Util.startProgressDialog(VerifyActivity2.this, "获取验证码中", false);
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("appType", "0");
		Util.postRequest(params, "/send_sms_for_register.do",new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String msg = jsonObject.optString("msg");
					String type = jsonObject.optString("status");
					// Status "0" starts the countdown at 60 seconds. Any other status makes the
					// button clickable again at once so the user can retry.
					if (type.equals("0")) {
						Util.getToast(VerifyActivity2.this, msg);
						Message message = Message.obtain();
						message.what = STARTTIME;
						message.arg1 = 60;
						handler.sendMessage(message);
					}else{
						getShowVerificationButton();
					} 
					Util.getToast(VerifyActivity2.this, msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Util.stopProgressDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure makes the button clickable again, so the user can ask for
				// another code straight away.
				Util.getToast(VerifyActivity2.this, "获取验证码失败");
				getShowVerificationButton();
				Util.stopProgressDialog();
			}
		});
	}
	
	
	/**
	 * Back on key-down (not key-up) behaves like the skip link and returns true, so the default
	 * back handling that would close the activity does not run. Other keys and actions go to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() != KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if("2".equals(tag)){
					finish();
				}else{
					startActivity(new Intent(this, MainActivity.class));
				}
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// Removes queued ticks so the handler does not update the button after the activity is
		// destroyed.
		handler.removeMessages(STARTTIME);
		super.onDestroy();
	}
	
}

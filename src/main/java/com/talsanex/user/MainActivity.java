/*
 * Hosts the home screen: four tab fragments share one container and are switched by a radio group,
 * while startup requests fill the unread-message badge, cache the default address in shared
 * preferences, and show dialogs for a pending order or a server-supplied picture. Each request
 * sends the session id read from shared preferences. In several responses a status of "14" calls
 * exit1 on the application and opens the login screen. A receiver registered in onCreate and
 * removed in onDestroy reacts to pushed tags by refetching the order or warning about a login on
 * another phone.
 */
package com.talsanex.user;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.activity.LoginActivity;
import com.talsanex.user.activity.my.FullImgActivity;
import com.talsanex.user.activity.my.InforCenterActivity;
import com.talsanex.user.activity.my.MyActivity;
import com.talsanex.user.bean.AddressInfo;
import com.talsanex.user.bean.Order;
import com.talsanex.user.fragment.AppointmentFragment2;
import com.talsanex.user.fragment.PlayFragment;
import com.talsanex.user.fragment.ShareFragment;
import com.talsanex.user.fragment.TimeHelpFragment2;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.CustomAlertDialog2;
import com.talsanex.user.view.CustomAlertDialog4;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * show starts true and is set false the first time the second tab is chosen, so that branch
	 * runs once per activity instance.
	 */
	private boolean show = true;
	/**
	 * Static so other classes can read it without a reference to this activity; onResume sets it
	 * true and onPause sets it false.
	 */
	public static boolean isForeground = false;
	private MyMessageReceiver mMessageReceiver;
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	private static final String TAG = "JPush";
	private TextView tv_msg;
	/**
	 * True from the first back press until MyTask clears it two seconds later.
	 */
	protected boolean first = false;
	private Fragment[] fragments;
	private AppointmentFragment2 appointmentFragment2;
	private PlayFragment playFragment;
	private ShareFragment shareFragment;
	private TimeHelpFragment2 timeHelpFragment;
	/**
	 * currentTabIndex is the index into fragments of the tab now shown; index holds the tab just
	 * picked until onCheckedChanged finishes the switch.
	 */
	private int currentTabIndex;
	private int index;
	private String locationCountry = "中国";
	private RadioButton jsb;
	private String sessionId;
	/**
	 * Static so closeAlert4 can reach the order dialog without an activity reference; each status
	 * "40" response replaces it.
	 */
	private static CustomAlertDialog4 customAlertDialog4;
	private CustomAlertDialog2 customAlertDialog2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		MyApplication.getInstance().pushActivity(this);
		setContentView(R.layout.activity_main);
		registerMessageReceiver();
		
		// Read once here; getOrder, getAlertImg and the receiver's session comparison use this
		// copy, while getAddress reads the preference again.
		sessionId = Util.getSharedPref(this, "sessionId");
		appointmentFragment2 = new AppointmentFragment2();
		playFragment = new PlayFragment();
		shareFragment = new ShareFragment();
		timeHelpFragment = new TimeHelpFragment2();
		// Order must match the tab indices set in onCheckedChanged: 0 jsb, 1 yyb, 2 play, 3 share.
		// currentTabIndex starts at 0, matching the fragment added and shown below. A recreated
		// screen (e.g. after a rotation) takes its restored tabs back by their tags and hides them;
		// the restored tab bar then switches to the tab that was shown.
		fragments = new Fragment[] { timeHelpFragment, appointmentFragment2, playFragment, shareFragment};
		FragmentTransaction restore = getSupportFragmentManager().beginTransaction();
		// The loop runs only when savedInstanceState is non-null; it looks fragments up by the
		// tags "0" to "3", which are the indices they were added under.
		for (int i = 0; savedInstanceState != null && i < fragments.length; i++) {
			Fragment restored = getSupportFragmentManager().findFragmentByTag("" + i);
			if (restored != null) {
				fragments[i] = restored;
				restore.hide(restored);
			}
		}
		// On a fresh start tab 0 is added with tag "0"; after a restore it is already added and
		// only needs to be shown again.
		if (!fragments[0].isAdded()) {
			restore.add(R.id.fragment_container, fragments[0], "0");
		}
		restore.show(fragments[0]).commit();
		initView();
		getAddress();
		getOrder();
		getAlertImg();
		// A status of "14" logs out; otherwise data is parsed as an int, so "3" shows the badge
		// with 3 and "0" hides it. Non-numeric data throws NumberFormatException, which is caught
		// and leaves the badge as it was.
		Util.getUnreadMessageNum(MainActivity.this, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String data = jsonObject.optString("data");
					String statusCode = jsonObject.optString("status");
					if ("14".equals(statusCode)) {
						MyApplication.getInstance().exit1();
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
					} else if (Integer.parseInt(data)>0) {
						tv_msg.setVisibility(View.VISIBLE);
						tv_msg.setText(data);
					} else {
						tv_msg.setVisibility(View.GONE);
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MyMessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The permission argument limits delivery to broadcasts from senders holding
		// JPUSH_MESSAGE; the high priority places this receiver early when the broadcast is
		// ordered.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
		registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
	}
	/**
	 * Any response that parses as JSON builds and shows CustomAlertDialog2 with the raw data
	 * string; the status field is not checked.
	 */
	public void getAlertImg(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		Util.postRequest(params, "/getAppointmentHelpIndexPicture.do", new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String data = json.optString("data");
					customAlertDialog2 = new CustomAlertDialog2(MainActivity.this,data);
					customAlertDialog2.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Asks for a main order with payStatus "3". Status "40" parses data into an Order and shows it
	 * in a dialog that the back key cannot cancel; closeAlert4 can dismiss it.
	 */
	private void getOrder(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("payStatus", "3");
		Util.postRequest(params, "/getMainOrderByPaystatus.do", new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String data = jsonObject.optString("data");
					String statusCode = jsonObject.optString("status");
					if ("14".equals(statusCode)) {
						MyApplication.getInstance().exit1();
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
					} else if ("40".equals(statusCode)) {
						Order order = JSON.parseObject(data, Order.class);
						customAlertDialog4 = new CustomAlertDialog4(MainActivity.this, order);
						customAlertDialog4.setCancelable(false);
						customAlertDialog4.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Runs when the activity comes back from being stopped and refreshes the unread badge,
	 * handling the response the same way onCreate does.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Util.getUnreadMessageNum(MainActivity.this, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String data = jsonObject.optString("data");
					String statusCode = jsonObject.optString("status");
					if ("14".equals(statusCode)) {
						MyApplication.getInstance().exit1();
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
					} else if (Integer.parseInt(data)>0) {
						tv_msg.setVisibility(View.VISIBLE);
						tv_msg.setText(data);
					} else {
						tv_msg.setVisibility(View.GONE);
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Tag "40" reruns getOrder. Tag "83" compares the pushed session id with the one read in
	 * onCreate: a missing or different id clears all JPush notifications, and an equal id shows a
	 * dialog whose button runs exit1 and opens login. Other tags are ignored.
	 */
	class MyMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String tag = intent.getStringExtra("tag");
			String pushedSessionId = intent.getStringExtra("sessionId");
			if ("40".equals(tag)) {
				getOrder();
			} else if ("83".equals(tag)) {
				if (pushedSessionId == null || !pushedSessionId.equals(sessionId)) {
					JPushInterface.clearAllNotifications(MainActivity.this);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this).setTitle("系统提示").setMessage("您的帐号在另外一个手机上登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MyApplication.getInstance().exit1();
							startActivity(new Intent(MainActivity.this, LoginActivity.class));
						}
					});
					builder.show();
				}
			}
		}
	}
	/**
	 * Status "0" copies the address fields into shared preferences, storing phone as "cphone" and
	 * id as "addressid"; any exception, including a null addressInfo, is caught and printed.
	 */
	private void getAddress(){
		String sessionId = Util.getSharedPref(this, "sessionId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		Util.postRequest(params, "/getDefaultAddressByUser.do", new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String statusCode = json.optString("status");
					if ("0".equals(statusCode)) {
						String data = json.optString("data");
						AddressInfo addressInfo = JSON.parseObject(data, AddressInfo.class);
						Util.putSharedPref(MainActivity.this, "address", addressInfo.address);
						Util.putSharedPref(MainActivity.this, "province", addressInfo.province);
						Util.putSharedPref(MainActivity.this, "city", addressInfo.city);
						Util.putSharedPref(MainActivity.this, "area", addressInfo.area);
						Util.putSharedPref(MainActivity.this, "cphone", addressInfo.phone);
						Util.putSharedPref(MainActivity.this, "consignee", addressInfo.consignee);
						Util.putSharedPref(MainActivity.this, "addressid", addressInfo.id);
					} else if ("14".equals(statusCode)) {
						MyApplication.getInstance().exit1();
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	private void initView() {
		findViewById(R.id.logo).setOnClickListener(this);
		tv_msg = (TextView) findViewById(R.id.toshare);
		findViewById(R.id.head_icon1).setOnClickListener(this);
		jsb = (RadioButton) findViewById(R.id.jsb);
		RadioGroup group = (RadioGroup) findViewById(R.id.rg);
		// Maps the checked button to an index, hides the current fragment and shows the new one,
		// adding it under its index as tag on first use. For example, moving from jsb to play
		// hides fragments[0] and adds fragments[2] with tag "2".
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

				switch (checkedId) {
				case R.id.jsb:
					index = 0;
					break;
				case R.id.yyb:
					index = 1;
					if (show) {
						if (customAlertDialog2!=null) {
						}
						show = false;
					}
					break;

				case R.id.play:
					index = 2;
					
					getDh2();
					break;

				case R.id.share:
					index = 3;
					
					getDh3();
					break;
				default:
					break;
				}
				if (currentTabIndex != index) {
					FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
					trx.hide(fragments[currentTabIndex]);
					if (!fragments[index].isAdded()) {
						trx.add(R.id.fragment_container, fragments[index], "" + index);
					}
					trx.show(fragments[index]).commit();
				}
				currentTabIndex = index;
			}
		});
	}

	/**
	 * Opens FullImgActivity with tag "3" only while the "cc" preference is false, then stores
	 * true, so it appears once until that preference is cleared; getDh3 does the same with "dd"
	 * and tag "4".
	 */
	private void getDh2() {
		boolean cc = Util.getSharedPrefBoolean(this, "cc");
		if (!cc) {
			startActivity(new Intent(this, FullImgActivity.class).putExtra("tag", "3"));
			cc = true;
			Util.putSharedPref(this, "cc", cc);
		}
	}
	
	private void getDh3() {
		boolean dd = Util.getSharedPrefBoolean(this, "dd");
		if (!dd) {
			startActivity(new Intent(this, FullImgActivity.class).putExtra("tag", "4"));
			dd = true;
			Util.putSharedPref(this, "dd", dd);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_icon1:
			startActivity(new Intent(this, MyActivity.class));
			break;
		case R.id.logo:
			// If jsb was not already checked, setChecked fires onCheckedChanged, which switches to
			// tab 0 and sets currentTabIndex, so the block below is then skipped.
			jsb.setChecked(true);
			if (currentTabIndex != 0) {
				FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
				trx.hide(fragments[currentTabIndex]);
				if (!fragments[0].isAdded()) {
					trx.add(R.id.fragment_container, fragments[0], "0");
				}
				trx.show(fragments[0]).commit();
			}
			currentTabIndex = 0;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerMessageReceiver in onCreate.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Only back key-down events are consumed here; all other keys and the back key-up event go
		// to super. The first press sets first and shows a toast, and a second press before MyTask
		// resets it finishes the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) { // 两秒内再按一次返回键才退出
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (!first) {
					first = true;
					Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
					timer.schedule(new MyTask(), 2000); // 两秒后重置 first
				} else {
					finish();
				}
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * MyTask runs on this Timer's own thread, so it writes first off the main thread.
	 */
	protected Timer timer = new Timer();

	/**
	 * Lets other screens close the last order dialog; it does nothing if none has been shown.
	 */
	public static void closeAlert4() {
		if (customAlertDialog4!=null) {
			customAlertDialog4.dismiss();
		}
	}
	public class MyTask extends java.util.TimerTask {
		@Override
		public void run() {
			first = false;
		}
	}
	
	/**
	 * Has the public void (View) signature that Android needs for a layout android:onClick
	 * handler.
	 */
	public void toCenter(View v) {
		startActivity(new Intent(this, InforCenterActivity.class));
	}
}

/*
 * Lets a user pick a continent and then one or more countries, and saves those countries as the
 * user's preference. On start, getState loads the continents. Picking one in the first popup sets
 * continentId and calls getCountry, whose result fills the list the second popup shows. Each
 * country picked is appended to sb as "id," and its name to g_list for the grid, and the confirm
 * button trims the trailing comma and posts the ids. On success it opens MainActivity; back, by
 * key or by button, calls exit() and opens login.
 */
package com.talsanex.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.MainActivity;
import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.adapter.GridAdapter;
import com.talsanex.user.adapter.PopListAdapter;
import com.talsanex.user.adapter.PopListAdapter2;
import com.talsanex.user.bean.Country;
import com.talsanex.user.bean.State;
import com.talsanex.user.util.Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceActivity extends BaseActivity {

	/**
	 * Read once in onCreate and sent with every request on this screen.
	 */
	private String sessionId;
	private TextView tv_state, tv_country;
	/**
	 * Names of every country picked so far, in pick order, shown in gridView; it is never cleared,
	 * so a repeated pick shows twice.
	 */
	private List<String> g_list;
	/**
	 * stateList and countryList are created once and only ever cleared and refilled, because the
	 * popup adapters are given these same list objects.
	 */
	private List<State> stateList;
	private List<Country> countryList;
	/**
	 * Built lazily through getPopupWindow and initPopupWindow; set back to null when the popup's
	 * view is touched, so the next open builds a fresh one.
	 */
	private PopupWindow popupWindow;
	private PopupWindow popupWindow2;
	private LayoutInflater mInflater;
	private GridView gridView;

	/**
	 * Set from the chosen continent and sent by getCountry, so the country list stays empty until
	 * a continent is picked.
	 */
	private String continentId = "";
	/**
	 * Comma-joined ids sent to the server, derived from sb when the user confirms.
	 */
	private String countryIds = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_preference);
		
		sessionId = Util.getSharedPref(this, "sessionId");
		
		stateList = new ArrayList<State>();
		countryList = new ArrayList<Country>();

		// sb must exist before any country can be picked; it collects ids for the whole life of
		// the screen, across continent changes.
		sb = new StringBuffer();
		g_list = new ArrayList<String>();
		mInflater = LayoutInflater.from(this);

		initView();
		initData();
	}

	private void initData() {
		getState();
	}

	// 获取游玩生国家
	private void getCountry() {	
		
		// Fetches the countries of the current continentId. countryList is refilled in place (the
		// country popup's adapter holds it) only when the status is "0".
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("continentId", continentId);
		
		Util.postRequest(params, "/getAllCountriesByContinent.do",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject json;
						try {
							json = new JSONObject(responseInfo.result);
							if (json.optString("status").equals("0")) {
								String data = json.optString("data");
								countryList.clear();
								countryList.addAll(JSON.parseArray(data, Country.class));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
					}
				});
	}

	// 获取洲
	private void getState() {	
		// Fetches the continents into stateList, refilled in place: the continent popup's adapter
		// holds it from when that popup is first built.
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		
		Util.postRequest(params, "/getAllContinents.do",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject json;
						try {
							json = new JSONObject(responseInfo.result);
							if (json.optString("status").equals("0")) {
								String data = json.optString("data");
								stateList.clear();
								stateList.addAll(JSON.parseArray(data, State.class));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
					}
				});
	}
	@Override
	public void back(View v) {
		// Both this and the back key call exit() on the application and then open login, instead
		// of returning to a previous screen.
		MyApplication.getInstance().exit();
		startActivity(new Intent(this, LoginActivity.class));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down event of the back key is handled here; the up event and all other keys go
		// to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() != KeyEvent.ACTION_UP) {

			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				MyApplication.getInstance().exit();
				startActivity(new Intent(this, LoginActivity.class));
				return true;
			}
		} 
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText("设置偏好");
		
		findViewById(R.id.state).setOnClickListener(this);
		findViewById(R.id.country).setOnClickListener(this);
		tv_country = (TextView) findViewById(R.id.tv_country);
		tv_state = (TextView) findViewById(R.id.tv_state);
		findViewById(R.id.btn_sure).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// sb has a comma after every id, so the last character is dropped: picks 5
						// then 9 give "5,9," and send "5,9".
						String ids = sb.toString().trim();
						if (ids.length() > 0) {
							countryIds = ids.substring(0, ids.length() - 1);
						}

						// With no picks sb is empty, countryIds keeps its empty initial value, and
						// the user is asked to choose a country with nothing sent.
						if ("".equals(countryIds)) {
							Util.getToast(PreferenceActivity.this, "请选择国家");
						} else {						
							RequestParams params = new RequestParams();
							
							params.addBodyParameter("sessionId", sessionId);
							params.addBodyParameter("countryIds", countryIds);

							Util.postRequest(params, "/userSetPreference.do",
									new RequestCallBack<String>() {
										@Override
										public void onFailure(HttpException e,String s) {
											
										}
										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											JSONObject json;
											try {
												json = new JSONObject(
														responseInfo.result);
												String msg = json
														.optString("msg");
												// On status "0" the main screen replaces this one;
												// otherwise the server's msg is shown and the user
												// can confirm again.
												if (json.optString("status")
														.equals("0")) {
													startActivity(new Intent(
																	PreferenceActivity.this,
																	MainActivity.class));
													finish();
												} else {
													Util.getToast(PreferenceActivity.this, msg);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});

						}

					}
				});
		gridView = (GridView) findViewById(R.id.grid_country);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.state:
			// When the popup already exists, getPopupWindow only dismisses it, so isShowing is
			// then false and it is shown again under the clicked view; the first click builds it
			// instead.
			getPopupWindow();
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAsDropDown(v);
			}
			break;
		case R.id.country:
			// The country popup follows the same build-or-dismiss-then-show pattern as the
			// continent popup.
			getPopupWindow2();

			if (popupWindow2.isShowing()) {
				popupWindow2.dismiss();
			} else {
				popupWindow2.showAsDropDown(v);
			}
			break;
		default:
			break;
		}
	}

	private void getPopupWindow() {
		// Builds the continent popup on first use; if one exists it is only dismissed, leaving the
		// show or hide choice to onClick.
		if (null != popupWindow) {
			popupWindow.dismiss();
			return;
		} else {
			initPopupWindow();
		}
	}

	private void getPopupWindow2() {
		if (null != popupWindow2) {
			popupWindow2.dismiss();
			return;
		} else {
			initPopupWindow2();
		}
	}

	private StringBuffer sb;

	protected void initPopupWindow() {

		// Both popups use this same list layout; only the adapter and the item handling differ.
		View popupWindow_view = mInflater.inflate(R.layout.activity_popupwindow_left,null, false);
		
		ListView lv = (ListView) popupWindow_view.findViewById(R.id.fenlei_list);
		
		PopListAdapter adapter = new PopListAdapter(stateList);
		lv.setAdapter(adapter);

		// 300dp wide and as tall as its content; the final true makes the popup focusable while it
		// is open.
		popupWindow = new PopupWindow(popupWindow_view, Util.dip2px(this, 300), ViewGroup.LayoutParams.WRAP_CONTENT, true);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {	
				// Picking a continent clears the country list at once, so countries of the old
				// continent can't be picked while getCountry is in flight, and then requests the
				// new continent's countries.
				State state = stateList.get(position);
				continentId = state.id;
				countryList.clear();
				tv_state.setText(state.chinese_name);
				getCountry();
				popupWindow.dismiss();
			}
		});

		// Any touch reaching the popup's view dismisses it and drops the reference, so the next
		// tap on state rebuilds it; returning false leaves the touch unconsumed.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
	}

	protected void initPopupWindow2() {

		View popupWindow_view = mInflater.inflate(	R.layout.activity_popupwindow_left, null, false);
		
		ListView lv = (ListView) popupWindow_view.findViewById(R.id.fenlei_list);
		
		// The adapter is given countryList itself, which getCountry refills in place.
		PopListAdapter2 adapter2 = new PopListAdapter2(countryList);
		lv.setAdapter(adapter2);

		popupWindow2 = new PopupWindow(popupWindow_view, Util.dip2px(this, 300), ViewGroup.LayoutParams.WRAP_CONTENT,true);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Country country = countryList.get(position);
				tv_country.setText(country.chinese_name);
				// Each pick appends "id," to sb and the name to g_list; picking the same country
				// twice adds it twice.
				sb.append(country.id + ",");
				g_list.add(country.chinese_name);

				// After every pick a new GridAdapter over the whole g_list is set, so the grid
				// shows all picks so far.
				GridAdapter adapter = new GridAdapter(g_list);
				gridView.setAdapter(adapter);
				
				popupWindow2.dismiss();
			}
		});

		// As in the continent popup, a touch dismisses this popup and nulls it so it is rebuilt on
		// the next tap.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow2 != null && popupWindow2.isShowing()) {
					popupWindow2.dismiss();
					popupWindow2 = null;
				}
				return false;
			}
		});

	}
}

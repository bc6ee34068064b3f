/*
 * Lets the user pick preferred countries and submit them. On start it fetches the continent list
 * and the user's saved countries. Picking a continent in the first dropdown fetches that
 * continent's countries into the list the second dropdown shows, and picking a country adds it to
 * the grid. The selection is tracked twice, in parallel: g_list holds display names for the grid
 * and sb holds the matching ids as "id," segments, so every add and delete changes both together.
 * Submitting strips the trailing comma from sb and posts the ids, and the screen closes on
 * success.
 */
package com.talsanex.user.activity.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.R;
import com.talsanex.user.activity.BaseActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置偏好
 *
 */
public class MyPreferenceActivity extends BaseActivity {
	
	private TextView tv_country,tv_state;
	
	/**
	 * Display names of the selected countries in selection order; entry i matches the i-th "id,"
	 * segment in sb.
	 */
	private List<String> g_list;
	private String sessionId;
	
	private String continentId = "";	//州id
	/**
	 * Sent on submit; built from sb by dropping its last comma.
	 */
	private String countryIds = "";	//国家ids
	
	/**
	 * Each is built on the first tap of its row and reset to null when a touch on its own content
	 * dismisses it, so the next tap rebuilds it.
	 */
	private PopupWindow popupWindow,popupWindow2;
	/**
	 * Both lists are shared with the dropdown adapters, so they are filled in place and never
	 * replaced.
	 */
	private List<State> stateList;
	private List<Country> countryList;
	/**
	 * Selected country ids, each followed by a comma, for example "12,34,"; kept in step with
	 * g_list.
	 */
	private StringBuffer sb;
	
	//选择国家
	private GridView gridView;
	/**
	 * Null until saved history arrives with at least one country or a country is picked; a new one
	 * is set on each pick.
	 */
	private GridAdapter mAdapter;
	
	private LayoutInflater mInflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_preference);
		sessionId = Util.getSharedPref(this, "sessionId");
		stateList = new ArrayList<State>();
		countryList = new ArrayList<Country>();
		sb = new StringBuffer();
		g_list = new ArrayList<String>();
		mInflater=LayoutInflater.from(this);
		// Views are bound before the requests start, since the history callback sets its adapter
		// on gridView.
		initView();
		initData();
	}
	
	private void initData() {
		getState();
		getHistoryData();
	}
	
	/**
	 * 获取历史选择国家
	 */
	private void getHistoryData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		Util.postRequest(params, "/getUserPreferance.do", new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject jsonObject = new JSONObject(response.result);
					JSONArray array = jsonObject.optJSONArray("data");
					// Status is not checked here. Any non-empty data array seeds both sb and
					// g_list, for example ids 3 and 7 give sb "3,7,". An empty or missing array
					// leaves the grid without an adapter.
					if(null != array && array.length() > 0){
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject1 = array.optJSONObject(i);
							sb.append(jsonObject1.optString("id") + ",");
							g_list.add(jsonObject1.optString("chinese_name"));
						}
						mAdapter = new GridAdapter(g_list);
						gridView.setAdapter(mAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void getCountry(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("continentId", continentId);
		Util.postRequest(params, "/getAllCountriesByContinent.do", new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject jsonObject = new JSONObject(response.result);
					String status = jsonObject.optString("status");
					// Only status "0" refills the list; any other status or a failed request
					// leaves it as the continent click cleared it.
					if(status.equals("0")){
						String data = jsonObject.optString("data");
						// refilled in place: the country popup's adapter holds this list
						countryList.clear();
						countryList.addAll(JSON.parseArray(data, Country.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 获取州
	 */
	private void getState() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		Util.postRequest(params, "/getAllContinents.do", new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
			
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject jsonObject = new JSONObject(response.result);
					String status = jsonObject.optString("status");
					// Appended without clearing; this runs only from initData, once per onCreate.
					if(status.equals("0")){
						String data = jsonObject.optString("data");
						// filled in place: the continent popup's adapter holds this list
						stateList.addAll(JSON.parseArray(data, State.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void initView() {
		((TextView)findViewById(R.id.title)).setText("设置偏好");
		findViewById(R.id.state).setOnClickListener(this);
		findViewById(R.id.country).setOnClickListener(this);
		tv_country = (TextView) findViewById(R.id.tv_country);
		tv_state = (TextView) findViewById(R.id.tv_state);
		findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The size check also covers mAdapter, which is set whenever g_list has entries,
				// because both places that add names also set an adapter.
				if(g_list.size() > 0){
					// 删除最后一个 "id," 段
					sb.delete(sb.lastIndexOf(",", sb.length() - 2) + 1, sb.length());
					g_list.remove(g_list.size()-1);
					mAdapter.notifyDataSetChanged();
				}else{
					Util.getToast(MyPreferenceActivity.this, "您还没有选择国家");
				}
			}
		});
		findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {	//确定提交
			
			@Override
			public void onClick(View v) {
				// Drops the trailing comma: "12,34," becomes "12,34". An empty buffer leaves
				// countryIds with whatever value it already held.
				String all = sb.toString().trim();
				if(all.length() > 0){
					countryIds = all.substring(0, all.length() - 1);
				}
				if("".equals(countryIds)){
					Util.getToast(MyPreferenceActivity.this, "请选择国家");
				}else{
					RequestParams params = new RequestParams();
					params.addBodyParameter("sessionId", sessionId);
					params.addBodyParameter("countryIds", countryIds);
					Util.postRequest(params, "/userSetPreference.do", new RequestCallBack<String>() {
						
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							try {
								JSONObject jsonObject = new JSONObject(response.result);
								String msg = jsonObject.optString("msg");
								String status = jsonObject.optString("status");
								// Status "0" means the preference was saved and the screen closes;
								// otherwise the server's msg is shown.
								if(status.equals("0")){
									Util.getToast(MyPreferenceActivity.this, "设置成功");
									finish();
								}else{
									Util.getToast(MyPreferenceActivity.this, msg);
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
			}
		});
		gridView = (GridView) findViewById(R.id.grid_country);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.state:
			getPopupWindow();
			// getPopupWindow either builds a new window or dismisses the existing one, so the
			// window is not showing here and the else branch shows it below the tapped row.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAsDropDown(v);
			}
			break;
		case R.id.country:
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
	/**
	 * 获取 PopupWindow实例
	 */
	private void getPopupWindow() {
		// The window is built only once. Later calls just dismiss it, so the caller can show it
		// again.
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
	
	/**
	 * 创建PopupWindow
	 */
	protected void initPopupWindow() {
		View popupWindow_view = mInflater.inflate(R.layout.activity_popupwindow_left, null, false);
		ListView lv = (ListView) popupWindow_view.findViewById(R.id.fenlei_list);
		final PopListAdapter adapter = new PopListAdapter(stateList);
		lv.setAdapter(adapter);
		// Focusable, 300dp wide and as tall as its content.
		popupWindow = new PopupWindow(popupWindow_view, Util.dip2px(this, 300), LayoutParams.WRAP_CONTENT, true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				State state = stateList.get(position);
				// The chosen continent id is what the getCountry call below sends.
				continentId = state.id;
				// Clears the previous continent's countries. A successful getCountry then refills
				// the list in place.
				countryList.clear();
				tv_state.setText(state.chinese_name);
				// The request is asynchronous, so the popup closes before the countries arrive.
				getCountry();
				popupWindow.dismiss();
			}
		});
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch the content view itself receives dismisses the window and drops the
				// instance, so the next tap rebuilds it. Returning false leaves the event
				// unconsumed.
				if (null != popupWindow && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
	}
	
	protected void initPopupWindow2() {
		View popupWindow_view = mInflater.inflate(R.layout.activity_popupwindow_left, null, false);
		ListView lv = (ListView) popupWindow_view.findViewById(R.id.fenlei_list);
		// Bound to countryList, which getCountry refills in place for the chosen continent.
		final PopListAdapter2 adapter2 = new PopListAdapter2(countryList);
		lv.setAdapter(adapter2);
		popupWindow2 = new PopupWindow(popupWindow_view, Util.dip2px(this, 300), LayoutParams.WRAP_CONTENT, true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Country country = countryList.get(position);
				tv_country.setText(country.chinese_name);
				
				// Id and name are appended together to keep sb and g_list aligned. No duplicate
				// check is made, so picking the same country twice adds it twice.
				sb.append(country.id + ",");
				g_list.add(country.chinese_name);
				// A new adapter is set on every pick, which also covers the case where no adapter
				// existed yet.
				mAdapter = new GridAdapter(g_list);
				gridView.setAdapter(mAdapter);
				
				popupWindow2.dismiss();
			}
		});
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same behaviour as the continent popup: a touch on the content dismisses it and
				// drops the instance so it is rebuilt on the next tap.
				if (null != popupWindow2 && popupWindow2.isShowing()) {
					popupWindow2.dismiss();
					popupWindow2 = null;
				}
				return false;
			}
		});
	}
}

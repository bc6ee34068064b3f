/*
 * Builds a message hub that gets the newest entry of each message category and a list of order
 * conversations from one request, and routes taps to web or activity screens. initData's callback
 * fills the shared list, and the item click listener reads it by position, so both see the same
 * rows in the same order. Data is fetched in onCreate and again in onRestart, so returning to this
 * screen refreshes titles and unread badges. Leaving through the back key or the back button
 * starts MainActivity rather than only closing.
 */
package com.talsanex.user.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsanex.user.MainActivity;
import com.talsanex.user.R;
import com.talsanex.user.activity.BaseActivity;
import com.talsanex.user.adapter.InforCenterListAdapter;
import com.talsanex.user.util.Util;
import com.talsanex.user.webview.MyWebActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**消息中心**/
public class InforCenterActivity extends BaseActivity{
	private String sessionId;
	private TextView transaction_title;
	private TextView transaction_time;
	private TextView order_time;
	private TextView order_title;
	private TextView comment_time;
	private TextView comment_title;
	private TextView activity_time;
	private TextView activity_title;
	private TextView have_jyunread;
	private TextView have_orderunread;
	private TextView have_pinglununread;
	/**
	 * One map per order conversation, with keys url, title1, title2, time, orderMainNo and
	 * readstatus; positions match the list view rows because no header is added.
	 */
	private List<Map<String, String>> list;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infocenter);
		sessionId = Util.getSharedPref(this, "sessionId");
		list = new ArrayList<>();
		initView();
		initData();
	}
	
	private void initView() {
		((TextView)findViewById(R.id.title)).setText("消息");
		findViewById(R.id.huodong).setOnClickListener(this);
		findViewById(R.id.ll_pinglun).setOnClickListener(this);
		findViewById(R.id.ddzs).setOnClickListener(this);
		findViewById(R.id.jyxx).setOnClickListener(this);
		transaction_title = (TextView)findViewById(R.id.transaction_title);
		transaction_time = (TextView)findViewById(R.id.transaction_time);
		order_time = (TextView)findViewById(R.id.order_time);
		order_title = (TextView)findViewById(R.id.order_title);
		comment_time = (TextView)findViewById(R.id.comment_time);
		comment_title = (TextView)findViewById(R.id.comment_title);
		activity_time = (TextView)findViewById(R.id.activity_time);
		activity_title = (TextView)findViewById(R.id.activity_title);
		have_jyunread = (TextView)findViewById(R.id.have_jyunread);
		have_orderunread = (TextView)findViewById(R.id.have_orderunread);
		have_pinglununread = (TextView)findViewById(R.id.have_pinglununread);
		listView = (ListView)findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The order number is passed under the extra key orderMainId together with tag
				// "19".
				Map<String, String> map = list.get(position);
				startActivity(new Intent(InforCenterActivity.this,MyWebActivity.class)
					.putExtra("tag", "19")
					.putExtra("orderMainId", map.get("orderMainNo"))
				);
			}
		});
	}
	private void initData() {
		RequestParams params = new RequestParams();
		// Sent with every load; the platform value is fixed to android.
		params.addBodyParameter("appSystem", "android");
		params.addBodyParameter("sessionId", sessionId);
		Util.postRequest(params, "/getBestNewMassage.do", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String status = jsonObject.optString("status");
					if ("0".equals(status)) {
						JSONObject data = jsonObject.optJSONObject("data");
						String comment_title1 = data.optString("comment_title");
						String transaction_time1 = data.optString("transaction_time");
						String order_time1 = data.optString("order_time");
						String activity_time1 = data.optString("activity_time");
						String activity_title1 = data.optString("activity_title");
						String transaction_title1 = data.optString("transaction_title");
						String order_title1 = data.optString("order_title");
						String comment_time1 = data.optString("comment_time");
						String transaction_readstatus = data.optString("transaction_readstatus");
						String comment_readstatus = data.optString("comment_readstatus");
						String order_readstatus = data.optString("order_readstatus");
						JSONArray orderCommunication = data.optJSONArray("orderCommunication");
						// Cleared before refilling so a reload from onRestart replaces the rows
						// instead of doubling them.
						list.clear();
						if (orderCommunication.length()>0) {
							for (int i = 0; i < orderCommunication.length(); i++) {
								JSONObject jsonObject2 = orderCommunication.getJSONObject(i);
								Map<String,String> map = new HashMap<>();
								map.put("url", jsonObject2.optString("user_headPohto"));
								map.put("title1", jsonObject2.optString("name"));
								map.put("title2", jsonObject2.optString("commentcontent"));
								map.put("time", jsonObject2.optString("create_time"));
								map.put("orderMainNo", jsonObject2.optString("orderMainNo"));
								map.put("readstatus", jsonObject2.optString("readstatus"));
								list.add(map);
							}
						}
						// A new adapter is set on each load, even when the array is empty, so an
						// empty response clears the list.
						listView.setAdapter(new InforCenterListAdapter(list));
						// For comment, order and transaction, an empty title shows the placeholder
						// and leaves the badge unchanged. Otherwise a read status of "0" shows the
						// unread badge and any other value hides it. The activity category has no
						// badge.
						if (TextUtils.isEmpty(comment_title1)) {
							comment_title.setText("暂无");
						}else {
							if ("0".equals(comment_readstatus)) {
								have_pinglununread.setVisibility(View.VISIBLE);
							}else {
								have_pinglununread.setVisibility(View.GONE);
							}
							comment_title.setText(comment_title1);
						}
						if (TextUtils.isEmpty(order_title1)) {
							order_title.setText("暂无");
						}else {
							if ("0".equals(order_readstatus)) {
								have_orderunread.setVisibility(View.VISIBLE);
							}else {
								have_orderunread.setVisibility(View.GONE);
							}
							order_title.setText(order_title1);
						}
						if (TextUtils.isEmpty(activity_title1)) {
							activity_title.setText("暂无");
						}else {
							activity_title.setText(activity_title1);
						}
						if (TextUtils.isEmpty(transaction_title1)) {
							transaction_title.setText("暂无");
						}else {
							if ("0".equals(transaction_readstatus)) {
								have_jyunread.setVisibility(View.VISIBLE);
							}else {
								have_jyunread.setVisibility(View.GONE);
							}
							transaction_title.setText(transaction_title1);
						}
						// Times are set for all four categories whether or not their titles were
						// empty.
						transaction_time.setText(transaction_time1);
						order_time.setText(order_time1);
						comment_time.setText(comment_time1);
						activity_time.setText(activity_time1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown  = true;
		// Only a back event whose action is not UP is handled here: it opens MainActivity,
		// finishes, and returns true so default back handling does not also run. Every other key
		// event goes to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
		}else{
			onKeyDown =  super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		initData();
	}
	@Override
	public void back(View view) {
		startActivity(new Intent(InforCenterActivity.this, MainActivity.class));
		finish();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The three rows that open MyWebActivity all pass tag "16" and differ only in tag1, which
		// is 2, 3 or 4.
		case R.id.ll_pinglun:
			startActivity(new Intent(this, MyWebActivity.class)
				.putExtra("tag1", "2")
				.putExtra("tag", "16")
			);				
			break;
		case R.id.huodong:
			startActivity(new Intent(this, ActionCenterActivity.class));				
			break;
		case R.id.ddzs:
			startActivity(new Intent(this, MyWebActivity.class)
				.putExtra("tag1", "3")
				.putExtra("tag", "16")
			);				
			break;
		case R.id.jyxx:
			startActivity(new Intent(this, MyWebActivity.class)
				.putExtra("tag1", "4")
				.putExtra("tag", "16")
			);				
			break;
		default:
			break;
		}
	}
}

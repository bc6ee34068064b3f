/*
 * Shows the user's own shared posts grouped by time in an expandable list whose groups are kept
 * open, with paging through pull-to-refresh and deletion through a long press. initData posts the
 * current pageNumber. The first page replaces the grouped list and its adapter, later pages append
 * to it, and a later page that returns no data or fails rolls pageNumber back. A long press
 * records the group and child positions and the post id, then shows a bottom popup. The popup's
 * delete button sends that id and, on success, removes the post and any group it leaves empty. An
 * unread-message badge is also fetched when the screen starts.
 */
package com.talsanex.user.activity.my;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.activity.BaseActivity;
import com.talsanex.user.adapter.MyShareAdapter;
import com.talsanex.user.bean.BiBiQuan;
import com.talsanex.user.bean.MyShare;
import com.talsanex.user.bean.User;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.PullToRefreshView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShareActivity extends BaseActivity {
	private ExpandableListView expandableListView;
	private BitmapUtils bitmapUtils;
	
	private MyShareAdapter mAdapter;
	
	private String sessionId;
	private User user;
	private PullToRefreshView refreshView;
	/**
	 * Page requested by initData. It starts at 1, goes up on each footer refresh and goes back
	 * down when that page yields nothing or fails.
	 */
	private int pageNumber = 1;
	private TextView tv_msg;
	private LayoutInflater inflater;
	private LinearLayout ll_popup;
	private PopupWindow pop;
	/**
	 * A separately inflated copy of the layout, used only as the anchor when the popup is shown.
	 */
	private View parentView;
	/**
	 * Positions of the long-pressed post, read later by the delete callback; they must still point
	 * at that post when the delete response arrives.
	 */
	private int groupPos, childPos;
	/**
	 * Id of the long-pressed post, sent as scid on delete.
	 */
	private String lcid;
	/**
	 * Each entry is one time group holding its posts.
	 */
	private List<MyShare> shareList;	//分享集合
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		inflater = getLayoutInflater();
		parentView = inflater.inflate(R.layout.activity_share, null);
		String id = Util.getSharedPref(this, "id");
		sessionId = Util.getSharedPref(this, "sessionId");
		bitmapUtils = MyApplication.getInstance().bitmapUtils;
		shareList = new ArrayList<MyShare>();
		user = Util.getUser(this, id);
	
		initView();
		initViewpop();
		initData();
		// Runs a second time, building a new popup that replaces pop and ll_popup.
		initViewpop();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		tv_msg = (TextView) findViewById(R.id.toshare);
		((TextView)findViewById(R.id.title)).setText("我的分享");
		expandableListView = (ExpandableListView) findViewById(R.id.share_list);
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
			
				// Consuming group clicks stops groups from collapsing, so the expansion done after
				// each load stays in place.
				return true;
			}
		});
		refreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// After a one-second delay the next page is requested; if that page fails
						// or is empty, initData rolls the counter back.
						pageNumber++;
						initData();
					}
				}, 1000);
			}
		});
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Util.setHanlder(refreshView);
						// Starting over from page 1 makes initData clear the list and set a new
						// adapter.
						pageNumber = 1;
						initData();
					}
				}, 1000);
			}
		});
		Util.getUnreadMessageNum(this, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject obj = new JSONObject(response.result);
					String data = obj.optString("data");
					// A positive count is shown as a badge and zero or less hides it. A
					// non-numeric value is caught and leaves the badge unchanged.
					if(Integer.parseInt(data) > 0){
						tv_msg.setVisibility(View.VISIBLE);
						tv_msg.setText(data);
					}else{
						tv_msg.setVisibility(View.GONE);
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		
		expandableListView.setOnItemLongClickListener(new ShareLongClickListener());
	}

	
	/**
	 * 初始化数据
	 */
	private void initData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("pageNumber", pageNumber + "");
		Util.postRequest(params, "/userbiBiQuanList.do", new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject object = new JSONObject(response.result);
					String msg = object.optString("msg");
					if ("0".equals(object.optString("status"))) {
						// The first page, or a later page while no adapter exists yet, clears the
						// list and installs a new adapter. Later pages append and only notify.
						if (pageNumber == 1 || mAdapter == null) {
							shareList.clear();
							JSONArray data = object.optJSONArray("data");
							if (data.length() > 0)
							for (int i = 0; i < data.length(); i++) {
								// Each element becomes one group: its time string, plus its list
								// field parsed by fastjson into posts.
								JSONObject jsonObject = data.optJSONObject(i);
								String time = jsonObject.optString("time");
								String list = jsonObject.optString("list");
								List<BiBiQuan> biBiQuans = JSON.parseArray(list, BiBiQuan.class);
								MyShare myShare = new MyShare(time, biBiQuans);
								shareList.add(myShare);
							}
							mAdapter = new MyShareAdapter(MyShareActivity.this, shareList);
							expandableListView.setAdapter(mAdapter);
						} else {
							JSONArray data = object.optJSONArray("data");
							if (data.length() > 0)
							for (int i = 0; i < data.length(); i++) {
								JSONObject jsonObject = data.optJSONObject(i);
								String time = jsonObject.optString("time");
								String list = jsonObject.optString("list");
								List<BiBiQuan> biBiQuans = JSON.parseArray(list, BiBiQuan.class);
								MyShare myShare = new MyShare(time, biBiQuans);
								shareList.add(myShare);
							}
							mAdapter.notifyDataSetChanged();
						}
					} else {
						// A non-zero status on the first page shows an empty list and the server's
						// message. On a later page it means no more data, so pageNumber steps
						// back, for example from 3 to 2, and the next footer pull asks for page 3
						// again.
						if (pageNumber == 1 || mAdapter == null) {
							shareList.clear();
							mAdapter = new MyShareAdapter(MyShareActivity.this, shareList);
							expandableListView.setAdapter(mAdapter);
							Util.getToast(MyShareActivity.this, msg);
						} else {
							pageNumber--;
							Util.getToast(MyShareActivity.this, "没有更多数据了");
							mAdapter.notifyDataSetChanged();
						}
					}
					
					// Every group is expanded after each load, since the adapter may have just
					// been replaced.
					for (int i = 0; i < shareList.size(); i++) {
						expandableListView.expandGroup(i);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sits after the try, so it also runs when the response cannot be parsed.
				refreshView.onFooterRefreshComplete();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// A later page that fails on the network is rolled back as above.
				if (pageNumber != 1) {
					pageNumber--;
				}
				refreshView.onFooterRefreshComplete();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * 初始化Popup，删除比比圈
	 */
	private void initViewpop(){	
		
		pop = new PopupWindow(this);

		View view = inflater.inflate(R.layout.item_popupwindows2, null);

		ll_popup = (LinearLayout)view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// Setting a background together with outside-touchable lets a touch outside the window
		// dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout)view.findViewById(R.id.parent);
		Button btn_delete = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button btn_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the popup's root layout closes it and clears the sheet's slide animation.
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("sessionId", sessionId);
				// lcid and the stored positions come from the latest long press, and the popup is
				// only shown after one.
				params.addBodyParameter("scid", lcid);
				Util.postRequest(params, "/deleteShare_circlesById.do", new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							JSONObject object = new JSONObject(response.result);
							String status = object.optString("status");
							if ("0".equals(status)) {
								// Removes the post at the stored positions, then drops its group
								// if that left it empty, so no empty time heading remains.
								BiBiQuan biBiQuan = shareList.get(groupPos).bibiquans.get(childPos);
								shareList.get(groupPos).bibiquans.remove(biBiQuan);
								if (shareList.get(groupPos).bibiquans.size() <= 0) {
									shareList.remove(shareList.get(groupPos));
								}
								mAdapter.notifyDataSetChanged();
							}
							// The popup closes on any parsed response, including a non-zero
							// status, with no message shown.
							pop.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						Util.getToast(MyShareActivity.this, "删除失败");
						pop.dismiss();
					}
				});
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}
	
	// 长按分享item，删除
	private class ShareLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// Row views carry their group and child positions as tags. A child tag of -1 skips the
			// popup, so only rows with a real child position open it.
			childPos = (Integer) view.getTag(R.id.child);
			groupPos = (Integer) view.getTag(R.id.group); 
			if (childPos != -1) {
				BiBiQuan biBiQuan = shareList.get(groupPos).bibiquans.get(childPos);
				lcid = biBiQuan.id;
				// The sheet slides in as the popup appears at the bottom of parentView.
				ll_popup.startAnimation(AnimationUtils.loadAnimation(MyShareActivity.this, R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
			// Returning false leaves the long press unconsumed.
			return false;
		}

	}
}

/*
 * Shows the user's coupons in a paged list and lets them redeem a code typed into the list's
 * header row. pageNumber is shared state: pull-up increments it before loading, and pull-down or a
 * successful redemption resets it to 1. getCouponList reads it both to build the request and to
 * decide whether to replace or append results. If a later page fails or returns a non-zero status,
 * pageNumber steps back so the next pull-up retries the same page.
 */
package com.talsanex.user.activity.my;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.R;
import com.talsanex.user.activity.BaseActivity;
import com.talsanex.user.adapter.CoupanListAdapter;
import com.talsanex.user.bean.Coupan;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.PullToRefreshView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**优惠券**/
public class CouponrActivity extends BaseActivity {
	private EditText edt_coupan;
	private String sessionid;
	private ListView listView;
	private CoupanListAdapter mAdapter;
	private PullToRefreshView refreshView;
	/**
	 * Page index sent to the server, starting at 1; page 1 means the list is rebuilt instead of
	 * extended.
	 */
	private int pageNumber = 1;
	private List<Coupan> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		sessionid = Util.getSharedPref(this, "sessionId");
		list = new ArrayList<>();
		initView();
		getCouponList();
	}
	private void initView() {
		((TextView)(findViewById(R.id.title))).setText("优惠券");
		listView = (ListView)findViewById(R.id.coupon_list);
		View coup_head = getLayoutInflater().inflate(R.layout.activity_coup_head, null);
		edt_coupan = (EditText)coup_head.findViewById(R.id.coupon);
		coup_head.findViewById(R.id.save).setOnClickListener(this);
		listView.addHeaderView(coup_head);
		listView.setAdapter(mAdapter = new CoupanListAdapter(list));
		refreshView = (PullToRefreshView)findViewById(R.id.main_pull_refresh_view);
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The load waits one second after the gesture, and pageNumber changes only inside
				// the delayed task, so its value is read at request time.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						pageNumber++;
						getCouponList();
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
						pageNumber = 1;
						getCouponList();
					}
				}, 1000);
			}
		});
	}
	/**
	 * Every click that reaches this method redeems the code; only the header's save button is
	 * registered here.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		getCoupan();
	}
	private void getCoupan() {
		String coupon_code = edt_coupan.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionid);
		params.addBodyParameter("coupon_code", coupon_code);
		Util.postRequest(params, "/addCoupon.do", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// After a successful redemption the list reloads from page 1 so the new coupon
					// appears.
					if(json.optString("status").equals("0")){
						pageNumber = 1;
						getCouponList();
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
	private void getCouponList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionid);
		params.addBodyParameter("pageNumber", pageNumber+"");
		Util.postRequest(params, "/redbagrecord_list.do", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					if(json.optString("status").equals("0")){
						String data = json.optJSONObject("data").optString("dataList");
						// Page 1 clears the shared list and attaches a fresh adapter, while later
						// pages append and notify the existing one.
						if (pageNumber == 1) {
							list.clear();
							list.addAll(JSON.parseArray(data, Coupan.class));
							mAdapter = new CoupanListAdapter(list);
							listView.setAdapter(mAdapter);
						}else{
							list.addAll(JSON.parseArray(data, Coupan.class));
							mAdapter.notifyDataSetChanged();
						}
					}else{
						if (pageNumber == 1) {
							list.clear();
							mAdapter = new CoupanListAdapter(list);
							listView.setAdapter(mAdapter);
							Util.getToast(CouponrActivity.this, json.optString("msg"));
						}else {
							pageNumber--;
							Util.getToast(CouponrActivity.this, "没有更多数据了");
							mAdapter.notifyDataSetChanged();
						}
					}
					// Ends the footer spinner on both status branches; a JSON parse error skips
					// this call but still reaches stopProgressDialog.
					refreshView.onFooterRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Util.stopProgressDialog();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if (pageNumber != 1) {
					pageNumber--;
				}
				refreshView.onFooterRefreshComplete();
			}
		});
	}
}

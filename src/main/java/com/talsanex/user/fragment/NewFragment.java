/*
 * Shows a paged, pull-to-refresh staggered grid of items fetched from the server by POST, stores
 * each received page in the local database, and opens a detail screen when an item is tapped.
 * onCreateView finds the views, wires the pull listeners and requests page 1. A header pull resets
 * pageNumber to 1 and a footer pull raises it; each waits one second, then calls getData.
 * getData's callback either rebuilds share_circlesVos and the adapter or appends to them.
 * pageNumber, the list and the adapter are state shared by the listeners and that callback, and
 * pageNumber is stepped back when a later page brings nothing.
 */
package com.talsanex.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.R;
import com.talsanex.user.activity.BiBiuanDetailtActivity;
import com.talsanex.user.adapter.MyNewAndAdapter;
import com.talsanex.user.bean.Share_circlesVo;
import com.talsanex.user.util.MyDbUtils;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.PullToRefreshView;
import com.etsy.android.grid.StaggeredGridView;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFragment extends Fragment implements View.OnClickListener {
	private Context mContext;
	private View view;
	private String sessionId;
	private StaggeredGridView gridView;
	/**
	 * Page last requested. It starts at 1 and is raised just before a footer request, then lowered
	 * again if that page fails or is empty.
	 */
	private int pageNumber = 1;
	/**
	 * Created once in onAttach, so every page clears or appends to this same object, and item
	 * clicks index into it by position.
	 */
	private List<Share_circlesVo> share_circlesVos;
	private MyNewAndAdapter mAdapter;
	private PullToRefreshView refreshView;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// Read once on attach; every later request in this fragment sends this same value.
		sessionId = Util.getSharedPref(mContext, "sessionId");
		share_circlesVos = new ArrayList<Share_circlesVo>();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_news, container, false);
		initView();
		initData();
		return view;
	}
	private void initData() {
		getData();
	}
	private void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		// "type" and "rankType" are fixed at "1"; only pageNumber changes between requests, sent
		// as a decimal string.
		params.addBodyParameter("type", "1");
		params.addBodyParameter("pageNumber", pageNumber+"");
		params.addBodyParameter("rankType", "1");
		Util.postRequest(params, "/getBiBiQuanListByType.do", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// Only status "0" counts as success. Any other value, including a missing
					// status (optString gives ""), takes the else branch.
					if(json.optString("status").equals("0")) {
						String share_circles_list = json.optJSONObject("data").optString("share_circles_list");
						// Page 1 replaces the list and builds a new adapter. Later pages append to
						// it and reuse the adapter that a page 1 response created; while there is
						// none yet (page 1 failed), a later page is shown as page 1 is.
						if(pageNumber==1||mAdapter==null) {
							share_circlesVos.clear();
							share_circlesVos.addAll(JSON.parseArray(share_circles_list,Share_circlesVo.class));
							try {
								// A DbException is only printed, so the page is still shown even
								// when saving it fails.
								MyDbUtils.getDbUtil(getActivity()).saveOrUpdateAll(share_circlesVos);
							} catch (DbException e) {
								e.printStackTrace();
							}
							mAdapter = new MyNewAndAdapter(share_circlesVos);
							gridView.setAdapter(mAdapter);
						}else {
							List<Share_circlesVo> list = JSON.parseArray(share_circles_list,Share_circlesVo.class);
							try {
								MyDbUtils.getDbUtil(getActivity()).saveOrUpdateAll(list);
							} catch (DbException e) {
								e.printStackTrace();
							}
							share_circlesVos.addAll(list);
							mAdapter.notifyDataSetChanged();
						}
					}else {
						// A failing first page shows an empty grid on a new adapter, with the
						// server's msg as a toast.
						if(pageNumber==1||mAdapter==null) {
							share_circlesVos.clear();
							mAdapter = new MyNewAndAdapter(share_circlesVos);
							gridView.setAdapter(mAdapter);
							Util.getToast(mContext, json.optString("msg"));
						}else {
							// Steps back so the next footer pull asks for the same page again. For
							// example, page 3 is requested and returns a non-zero status;
							// pageNumber goes from 3 to 2, and the next pull asks for 3.
							pageNumber--;
							Util.getToast(mContext, "没有更多数据了");
							mAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after a success, a non-zero status or a JSONException; it ends the
				// footer spinner.
				refreshView.onFooterRefreshComplete();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure leaves page 1 at 1; a later page steps back, as with a
				// non-zero status.
				if(pageNumber>1) pageNumber--;
				refreshView.onFooterRefreshComplete();
			}
		});
	}
	private void initView() {
		gridView = (StaggeredGridView) view.findViewById(R.id.grid_view);
		refreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// Raised inside the delayed runnable, so the counter changes only when the
						// request is actually sent.
						pageNumber++;
						getData();
					}
				}, 1000);
			}
		});
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Util.setHanlder(refreshView);
						// Returning to page 1 makes the callback clear the list and replace the
						// adapter, not append.
						pageNumber = 1;
						getData();
					}
				}, 1000);
			}
		});
		//点击事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions map straight into share_circlesVos because the adapter is built on
				// that same list.
				Share_circlesVo share_circlesVo = share_circlesVos.get(position);
				startActivity(new Intent(getActivity(), BiBiuanDetailtActivity.class)
				.putExtra("id", share_circlesVo.id+""));
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}

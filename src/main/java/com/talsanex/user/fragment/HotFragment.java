/*
 * Loads share-circle entries from the server page by page into a staggered grid. A footer pull
 * fetches the next page and a header pull reloads from page 1. pageNumber is the state all paths
 * share: a footer pull raises it before getData runs, a header pull resets it to 1, and a failed
 * or empty later page lowers it again so the same page can be asked for once more. Each page that
 * arrives is written to the local database before it is shown. Tapping an entry opens its detail
 * screen with the entry's id.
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

public class HotFragment extends Fragment implements View.OnClickListener
{
	private PullToRefreshView refreshView;
	private StaggeredGridView gridView;

	private Context mContext;
	private View view;
	/**
	 * 1-based index of the last page requested, sent as text with each request.
	 */
	private int pageNumber = 1;
	private String sessionId;
	private MyNewAndAdapter mAdapter;
	/**
	 * Backing list handed to the adapter; it is made in onAttach, so it exists before the view and
	 * the first request.
	 */
	private List<Share_circlesVo> share_circlesVos;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The context and session id are taken when the fragment is attached, so they are set
		// before onCreateView sends the first request.
		mContext = activity;
		sessionId = Util.getSharedPref(mContext, "sessionId");
		share_circlesVos = new ArrayList<>();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view must be inflated before initView, which looks up its children. initView must
		// run before initData, since the response handler uses gridView and refreshView.
		view = inflater.inflate(R.layout.activity_news, container, false);
		initView();
		initData();
		return view;
	}

	private void initData()
	{
		getData();
	}

	private void getData()
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		// Every request asks for type 1 with rankType 2; only sessionId and pageNumber vary.
		params.addBodyParameter("type", "1");
		params.addBodyParameter("pageNumber", "" + pageNumber);
		params.addBodyParameter("rankType", "2");
		Util.postRequest(params, "/getBiBiQuanListByType.do", new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				try
				{
					JSONObject json = new JSONObject(responseInfo.result);
					if (json.optString("status").equals("0"))
					{
						String share_circles_list = json.optJSONObject("data").optString("share_circles_list");
						// Page 1 clears the list and sets a new adapter. Later pages reuse
						// mAdapter; while there is none yet (page 1 failed), a later page is shown
						// as page 1 is.
						if (pageNumber == 1 || mAdapter == null)
						{
							share_circlesVos.clear();
							share_circlesVos.addAll(JSON.parseArray(share_circles_list, Share_circlesVo.class));
							try
							{
								// A failed database write is only logged, and the grid is still
								// filled.
								MyDbUtils.getDbUtil(getActivity()).saveOrUpdateAll(share_circlesVos);
							} catch (DbException e)
							{
								e.printStackTrace();
							}
							mAdapter = new MyNewAndAdapter(share_circlesVos);
							gridView.setAdapter(mAdapter);
						} else
						{
							List<Share_circlesVo> list = JSON.parseArray(share_circles_list, Share_circlesVo.class);
							try
							{
								MyDbUtils.getDbUtil(getActivity()).saveOrUpdateAll(list);
							} catch (DbException e)
							{
								e.printStackTrace();
							}
							share_circlesVos.addAll(list);
							mAdapter.notifyDataSetChanged();
						}
					} else
					{
						// A non-zero status on page 1 empties the grid and shows the server's msg.
						// On a later page the counter is stepped back, so the next footer pull
						// asks for the same page again. Without an adapter yet, a later page is
						// answered as page 1 is.
						if (pageNumber == 1 || mAdapter == null)
						{
							share_circlesVos.clear();
							mAdapter = new MyNewAndAdapter(share_circlesVos);
							gridView.setAdapter(mAdapter);
							Util.getToast(mContext, json.optString("msg"));
						} else
						{
							pageNumber--;
							Util.getToast(mContext, "没有更多数据了");
							mAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				// Reached whenever onSuccess runs, whether or not the body parsed.
				refreshView.onFooterRefreshComplete();
			}
			@Override
			public void onFailure(HttpException e, String s)
			{
				// A failed request for page 3 sets the counter back to 2, so the next footer pull
				// asks for page 3 again. Page 1 is never lowered.
				if (pageNumber > 1) pageNumber--;
				refreshView.onFooterRefreshComplete();
			}
		});
	}

	private void initView()
	{
		gridView = (StaggeredGridView) view.findViewById(R.id.grid_view);
		refreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);

		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The request is posted one second later on a Handler bound to this thread's
				// looper, and the counter is raised only when it runs.
				new Handler().postDelayed(new Runnable() {
					public void run() {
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
						pageNumber=1;
						getData();
					}
				}, 1000);
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
									long id) {
				// The grid position indexes share_circlesVos directly, the same list the current
				// adapter shows.
				Share_circlesVo share_circlesVo = share_circlesVos.get(position);
				Intent intent =  new Intent(getActivity(),BiBiuanDetailtActivity.class)
						.putExtra("id",share_circlesVo.id+"");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		v.getId();
	}
}

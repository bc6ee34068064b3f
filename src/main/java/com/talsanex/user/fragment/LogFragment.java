/*
 * Shows a paged daily list from the server in a ListView with pull-to-refresh. Other code can open
 * a share board for one of its items by sending a message to a static Handler. Paging works
 * through pageNumber: a footer pull raises it and fetches, a header pull resets it to 1, and a
 * failed or empty later page lowers it again. Page 1 replaces the list, while later pages append
 * to it. Each page received is saved to the local database before display, and an inner
 * PagerAdapter cycles a list of image views over an endless page count.
 */
package com.talsanex.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.adapter.BiBangLogAdapter;
import com.talsanex.user.bean.Banner;
import com.talsanex.user.bean.BiBangDailyVo;
import com.talsanex.user.bean.MyTag;
import com.talsanex.user.util.MyDbUtils;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.CustomShareBoard;
import com.talsanex.user.view.PullToRefreshView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.Inflater;

import org.json.JSONException;
import org.json.JSONObject;

public class LogFragment extends Fragment{
	private BitmapUtils bitmapUtils;
	private LinearLayout pointGroup;
	private ViewPager viewPager;
	private ListView listView;
	private View view;
	private Context mContext;
	protected int lastPosition;
	private Inflater inflater;
	private BiBangLogAdapter mAdapter;
	private String sessionId;
	private int pageNumber = 1;
	private PullToRefreshView refreshView;
	/**
	 * Static and reassigned in each onCreate, so messages reach the handler of the instance
	 * created last.
	 */
	public static Handler handler;
	private List<MyTag> tags;
	private List<Banner> banners;
	private boolean isRunning = false;

	private GridView gridView;

	private int qid;
	private ArrayList<ImageView> imageList;
	private List<BiBangDailyVo> biBiQuanList ;

	 @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext=activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// show the share board for the item at arg1
					case 8:
						qid = msg.arg2;
						position2 = msg.arg1;
						BiBangDailyVo bbq = biBiQuanList.get(position2);
						String s="帮忙是一种快乐@"+bbq.user_name+"的BIBi圈为你推荐全球好货！";
						SpannableString ss=new SpannableString(s);
						ss.setSpan(new ForegroundColorSpan(0xFF009FE8), 7, 7+bbq.user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						CustomShareBoard shareBoard=new CustomShareBoard(getActivity(), bbq.content, ss.toString(), "",qid+"","4","1");
						WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
						int height = wm.getDefaultDisplay().getHeight();
						// The board is shown centred on the window's decor view with a y offset of
						// half the display height.
						shareBoard.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, height/2);
						break;
				}
			}
		};
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_log, container, false);
		// These lists are rebuilt on every onCreateView, but pageNumber is not reset here, so a
		// re-created view keeps the old page counter.
		views = new ArrayList<>();
		sessionId = Util.getSharedPref(getActivity(), "sessionId");

		bitmapUtils = MyApplication.getInstance().bitmapUtils;
		tags = new ArrayList<>();
		banners = new ArrayList<>();
		biBiQuanList = new ArrayList<>();
		imageList = new ArrayList<>();

		initView();
		initData();
		return view;
	}
	private void initData() {
		getBiBiQuan();
	}
	private void initView() {
		listView = (ListView) view.findViewById(R.id.list);

		refreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The fetch runs one second after the pull, and the counter rises only when it
				// runs.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						pageNumber++;
						getBiBiQuan();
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
						getBiBiQuan();
					}
				}, 1000);
			}
		});
		// Setting an adapter on the empty list up front means mAdapter is never null when a
		// response arrives. The append and no-more-data branches rely on that.
		mAdapter = new BiBangLogAdapter(biBiQuanList);
		listView.setAdapter(mAdapter);
	}

	public void getBiBiQuan() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		// Every request asks for type 2; only sessionId and pageNumber vary.
		params.addBodyParameter("type", "2");
		params.addBodyParameter("pageNumber", "" + pageNumber);
		Util.postRequest(params, "/biBangDailyList.do",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							if (json.optString("status").equals("0")) {
								String dataList = json.optJSONObject("data").optString("dataList");
								// Page 1 replaces the list and installs a new adapter, while later
								// pages are appended and the adapter is notified.
								if (pageNumber == 1)
								{
									biBiQuanList.clear();
									biBiQuanList.addAll(JSON.parseArray(dataList, BiBangDailyVo.class));
									try
									{
										MyDbUtils.getDbUtil(getActivity()).saveOrUpdateAll(biBiQuanList);
									} catch (DbException e)
									{
										e.printStackTrace();
									}
									mAdapter = new BiBangLogAdapter(biBiQuanList);
									listView.setAdapter(mAdapter);
								} else
								{
									List<BiBangDailyVo> list = JSON.parseArray(dataList, BiBangDailyVo.class);
									try
									{
										MyDbUtils.getDbUtil(getActivity()).saveOrUpdateAll(list);
									} catch (DbException e)
									{
										e.printStackTrace();
									}
									biBiQuanList.addAll(list);
									mAdapter.notifyDataSetChanged();
								}
							} else {
								// A non-zero status on page 1 empties the list and shows the
								// server's msg. On a later page the counter is stepped back, so
								// the next footer pull asks for the same page again.
								if (pageNumber == 1) {
									biBiQuanList.clear();
									mAdapter = new BiBangLogAdapter(biBiQuanList);
									listView.setAdapter(mAdapter);
									Util.getToast(mContext, json.optString("msg"));
								} else {
									pageNumber--;
									Util.getToast(mContext, "没有更多数据了");
									mAdapter.notifyDataSetChanged();
								}
							}
							// This sits inside the try, so the footer spinner is stopped only when
							// the body parsed as JSON.
							refreshView.onFooterRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException e, String s) {
						Util.getToast(getActivity(), "请求失败");
						// After a failed request for page 3 the counter returns to 2, so the next
						// footer pull retries page 3. Page 1 stays 1.
						if (pageNumber > 1) pageNumber--;
						refreshView.onFooterRefreshComplete();
					}
				});
	}
	private ArrayList<View> views;
	/**
	 * List position set by message 8 and used to pick the item to share.
	 */
	private int position2;
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// An effectively endless page count lets the pager keep scrolling, with each position
			// mapped onto imageList by modulo.
			return Integer.MAX_VALUE;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			try {
				if (imageList != null) {
					// With three images, position 7 shows image 7 % 3 = 1. Any exception while
					// adding the view is swallowed.
					container.addView(imageList.get(position % imageList.size()));
				}
			} catch (Exception e) {
			}
			// The image view itself is the page key, which isViewFromObject matches by identity.
			return imageList.get(position % imageList.size());
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}

}

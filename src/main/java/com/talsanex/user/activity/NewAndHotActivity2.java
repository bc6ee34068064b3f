/*
 * Shows a paged staggered grid of share-circle posts for the country named in the launching
 * intent, under two headers, and lets the user switch between two rankings. onCreate reads the
 * session id and country, builds the views, then calls getData. getData posts the current
 * pageNumber and rankType, and its callback fills both the headers and the list. pageNumber and
 * rankType are shared state: the radio group and the pull-down header reset the page to 1, and the
 * pull-up footer advances it. The callback replaces the list on page 1 and appends otherwise,
 * writing parsed posts to the local database before they are shown.
 */
package com.talsanex.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.adapter.MyNewAndAdapter2;
import com.talsanex.user.bean.Share_circlesVo;
import com.talsanex.user.util.MyDbUtils;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.PullToRefreshView;
import com.etsy.android.grid.StaggeredGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAndHotActivity2 extends BaseActivity {
	private StaggeredGridView gridView;
	private MyNewAndAdapter2 mAdapter;
	private List<Share_circlesVo> share_circlesVos;
	/**
	 * Page asked for by the next getData call; 1 makes the response replace the list instead of
	 * appending to it.
	 */
	private int pageNumber = 1;
	private BitmapUtils bitmapUtils;
	private PullToRefreshView refreshView;
	/**
	 * Sent with every request; the radio group sets "1" for the news button and "2" for the hot
	 * button, and the initial "1" matches the news tab on the first load.
	 */
	private String rankType = "1";
	private RadioButton rb_news;
	private RadioButton rb_hot;
	private View view;
	private String demand_apply_country;
	private View view_head1;
	private LinearLayout ll_users;
	private TextView tv_bq;
	private TextView tv_instruction;
	private StringBuffer sb;
	private int index;
	private String sessionId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newandhot2);
		sessionId = Util.getSharedPref(this, "sessionId");
		share_circlesVos = new ArrayList<Share_circlesVo>();
		demand_apply_country = getIntent().getStringExtra("demand_apply_country");
		bitmapUtils = MyApplication.getInstance().bitmapUtils;
		// initView must run before initData, because getData's callback writes into the header
		// views and the grid that initView creates.
		initView();
		initData();
	}
	private void initData() {
		getData();
	}
	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(demand_apply_country);
		gridView = (StaggeredGridView) findViewById(R.id.grid_view);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// two header views precede the list items; a tap on either opens nothing
				if (position < 2) {
					return;
				}
				// Subtracting the two headers maps a grid position to a list index, e.g. position
				// 5 shows share_circlesVos item 3.
				Share_circlesVo share_circlesVo = share_circlesVos.get(position - 2);
				startActivity(new Intent(NewAndHotActivity2.this, BiBiuanDetailtActivity.class)
						.putExtra("id",share_circlesVo.id+""));
			}
		});
		refreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Both pull listeners wait one second on the main thread before changing
				// pageNumber and requesting.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// The page is advanced before it is requested; on a failed request or a
						// non-"0" status the callback steps it back.
						pageNumber++;
						getData();
					}
				}, 1000);
			}
		});
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(final PullToRefreshView view) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Util.setHanlder(refreshView);
						// Resetting to 1 makes the callback clear the list and rebuild the adapter
						// rather than append.
						pageNumber = 1;
						getData();
					}
				}, 1000);
			}
		});
		View view_rg = getLayoutInflater().inflate(R.layout.activity_rg, null);
		 view_head1 = getLayoutInflater().inflate(R.layout.activity_head1, null);
		 tv_instruction = (TextView) view_head1.findViewById(R.id.instruction);
		 tv_bq = (TextView) view_head1.findViewById(R.id.tv_bq);
	 ll_users =	(LinearLayout) view_head1.findViewById(R.id.ll_users);
		// Header order fixes the offset of 2 used by the item click listener: the instruction
		// header is first and the radio-group header second.
		gridView.addHeaderView(view_head1);
		gridView.addHeaderView(view_rg);
		RadioGroup radioGroup = (RadioGroup) view_rg.findViewById(R.id.rg_share);
		rb_news = (RadioButton) view_rg.findViewById(R.id.news);
		rb_hot = (RadioButton) view_rg.findViewById(R.id.hot);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.news:
						// Switching tabs restarts paging at 1, so the new ranking replaces the
						// current list instead of being appended to it.
						rankType = "1";
						pageNumber = 1;
						getData();
						rb_news.setTextColor(0xff1aa0e5);
						rb_hot.setTextColor(0xff737373);
						break;
					case R.id.hot:
						rankType = "2";
						pageNumber = 1;
						getData();
						rb_hot.setTextColor(0xff1aa0e5);
						rb_news.setTextColor(0xff737373);
						break;
				}
			}
		});
	}
	private void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId",sessionId);
		params.addBodyParameter("type", "1");
		params.addBodyParameter("pageNumber", pageNumber + "");
		params.addBodyParameter("demand_apply_country",demand_apply_country);
		params.addBodyParameter("rankType",rankType);
		// Status "0" carries a data object whose instruction, hotBrands and contributeUserPhotos
		// fill the first header and whose share_circles_list fills the grid; any other status is
		// handled in the else branch below.
		Util.postRequest(params,"/getBiBiQuanListByType.do", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String status = json.optString("status");
					if (status.equals("0")) {
						JSONObject data = json.optJSONObject("data");
						String instruction = data.optString("instruction");
						String hotBrands = data.optString("hotBrands");
						String contributeUserPhotos = data.optString("contributeUserPhotos");
						tv_instruction.setText(instruction);
						if (hotBrands != null) {
							sb = new StringBuffer();
							// Brand names arrive comma separated and are shown with four spaces
							// after each, e.g. "A,B" becomes "A    B    ".
							String[] brandNames = hotBrands.split(",");
							for (int i = 0; i < brandNames.length; i++) {
								sb.append(brandNames[i] + "    ");
							}
							tv_bq.setText(sb.toString());
						}
						if (contributeUserPhotos != null) {
							String[] photoUrls = contributeUserPhotos.split(",");
							// Clearing first keeps avatars from piling up, because every response,
							// including later pages and refreshes, rebuilds this row.
							ll_users.removeAllViews();
							DisplayMetrics metric = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metric);
							int width = metric.widthPixels;
							// how many avatars fit in one row
							int leng = (width-Util.dip2px(NewAndHotActivity2.this,30))/Util.dip2px(NewAndHotActivity2.this,40);
							int len;
							// Shows the smaller of the fit count and the photo count, so 3 photos
							// on an 8-slot row show 3, and 12 photos show 8.
							if(leng>photoUrls.length){
								len = photoUrls.length;
							}else{
								len = leng;
							}
							for (int i = 0;i<len; i++) {
								CircleImageView circleImageView = new CircleImageView(NewAndHotActivity2.this);
								LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(Util.dip2px(NewAndHotActivity2.this,30),Util.dip2px(NewAndHotActivity2.this,30));
								mParams.setMargins(0,0,Util.dip2px(NewAndHotActivity2.this,10),0);
								circleImageView.setLayoutParams(mParams);
								// Each photo entry is a path that is appended to a fixed server
								// host.
								bitmapUtils.display(circleImageView, "http://www.app-server.example" + photoUrls[i]);
								ll_users.addView(circleImageView);
							}
						}
						String share_circles_list = data.optString("share_circles_list");
						// Page 1 replaces the list and installs a fresh adapter; later pages
						// append to the same list and only notify the existing adapter, so
						// mAdapter must already exist from an earlier page-1 response.
						if (pageNumber == 1) {
							share_circlesVos.clear();
							List<Share_circlesVo> bbq_list2 = JSON.parseArray(share_circles_list, Share_circlesVo.class);
							share_circlesVos.addAll(bbq_list2);
							try {
								// A database error is only printed; the posts are still displayed.
								MyDbUtils.getDbUtil(NewAndHotActivity2.this).saveOrUpdateAll(share_circlesVos);
							} catch (DbException e) {
								e.printStackTrace();
							}
							mAdapter = new MyNewAndAdapter2(share_circlesVos);
							gridView.setAdapter(mAdapter);
						} else {
							List<Share_circlesVo> list = JSON.parseArray(share_circles_list, Share_circlesVo.class);
							try {
								MyDbUtils.getDbUtil(NewAndHotActivity2.this).saveOrUpdateAll(list);
							} catch (DbException e) {
								e.printStackTrace();
							}
							share_circlesVos.addAll(list);
							mAdapter.notifyDataSetChanged();
						}
					} else {
						// On a non-"0" status, page 1 shows an empty grid with the server's
						// message. A later page undoes the increment so the next pull asks for the
						// same page again, and shows a no-more-data toast.
						if (pageNumber == 1) {
							share_circlesVos.clear();
							mAdapter = new MyNewAndAdapter2(share_circlesVos);
							gridView.setAdapter(mAdapter);
							Util.getToast(NewAndHotActivity2.this, json.optString("msg"));
						} else {
							pageNumber--;
							Util.getToast(NewAndHotActivity2.this, "没有更多数据了");
							mAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Ends the footer spinner after every response, whether or not parsing succeeded.
				refreshView.onFooterRefreshComplete();
			}
			@Override
			public void onFailure(HttpException e, String s) {
				// the page did not arrive: the next pull asks for it again
				pageNumber--;
				refreshView.onFooterRefreshComplete();
			}
		});
	}
	/**
	 * Closes this screen; takes the clicked View so it can serve as a click handler.
	 */
	public void back(View v){
		finish();
	}
}

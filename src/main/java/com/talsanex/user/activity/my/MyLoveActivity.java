/*
 * Lists the user's saved collections a page at a time, opens a detail screen when an item is
 * tapped, and offers deletion from a bottom popup on long press. initData posts the current
 * pageNumber. A pull-up increments the page and a pull-down resets it to 1 before calling initData
 * again, and the response either rebuilds the list and adapter or appends to them. A long press
 * stores the chosen item and its id in myLove and lcid. The popup's delete button sends lcid to
 * the server and removes myLove locally on success. The unread-message badge is filled once when
 * the screen starts.
 */
package com.talsanex.user.activity.my;

import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.activity.BaseActivity;
import com.talsanex.user.activity.BiBiuanDetailtActivity;
import com.talsanex.user.activity.PlayDetailtActivity;
import com.talsanex.user.adapter.MyLoveAdapter;
import com.talsanex.user.bean.MyLove;
import com.talsanex.user.bean.User;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.PullToRefreshView;
import com.talsanex.user.webview.MyWebActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLoveActivity extends BaseActivity {
	private ListView listView;
	private int pageNumber = 1;
	private MyLoveAdapter mAdapter;
	private PullToRefreshView refreshView;
	private String sessionId;
	private BitmapUtils bitmapUtils;
	private List<MyLove> loveList;
	private TextView  tv_msg;
	private PopupWindow pop;
	private LinearLayout ll_popup;
	private View parentView;
	private MyLove  myLove;
	private LayoutInflater inflater;
	private User user;
	private String lcid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_love);
		inflater = this.getLayoutInflater();
		// This inflated view is never attached to the screen; it serves only as the anchor passed
		// to showAtLocation.
		parentView = inflater.inflate(R.layout.activity_share, null);
		String id = Util.getSharedPref(this, "id");
		sessionId = Util.getSharedPref(this, "sessionId");
		bitmapUtils = MyApplication.getInstance().bitmapUtils;
		// The list starts empty so the clear() and get() calls made before the first response have
		// a list to work on.
		loveList = new ArrayList<>();
		user=Util.getUser(this, id);
		initView();
		// initViewpop must run before any long press can happen, because the long-press listener
		// uses pop and ll_popup.
		initViewpop();
		initData();
	}

	private void initView() {
		tv_msg= (TextView) findViewById(R.id.toshare);
		((TextView) findViewById(R.id.title)).setText("我的收藏");
		listView = (ListView) findViewById(R.id.list);
		refreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(final PullToRefreshView view) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The page number is raised before the request; if that page fails or
						// comes back empty, initData steps it back.
						pageNumber++;
						initData();
					}
				}, 1000);
			}
		});
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(final PullToRefreshView view) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Util.setHanlder(refreshView);
						pageNumber = 1;
						initData();
					}
				}, 1000);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes loveList directly, which matches the rows as long as the
				// adapter wraps this same list.
				MyLove   love= loveList.get(position);
				// Type "3" opens the play detail only when biBang is empty. Type "4" opens the
				// detail screen when biBang is empty and a web page with tag "20" when biBang is
				// "1". Any other combination does nothing.
				switch (love.collection_type){
					case "3":
						if("".equals(love.biBang)){
							startActivity(new Intent(MyLoveActivity.this, PlayDetailtActivity.class)
									.putExtra("lid", love.collectionId));
						}
						break;
					case "4":
						if("".equals(love.biBang)){
							startActivity(new Intent(MyLoveActivity.this, BiBiuanDetailtActivity.class)
									.putExtra("id", love.collectionId));
						}else if("1".equals(love.biBang)){
							startActivity(new Intent(MyLoveActivity.this, MyWebActivity.class)
									.putExtra("tag", "20").putExtra("bid", love.collectionId));
						}
						break;
					default:
						break;
				}
			}
		});
		Util.getUnreadMessageNum(this, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String data= new JSONObject(responseInfo.result).optString("data");
					if(Integer.parseInt(data)>0){
						tv_msg.setVisibility(View.VISIBLE);
						tv_msg.setText(data);
					}else{
						tv_msg.setVisibility(View.GONE);
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {

			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Both the object and its id are kept: lcid goes into the delete request and
				// myLove is removed from the list afterwards.
				myLove=loveList.get(position);
				lcid=myLove.id;
				ll_popup.startAnimation(AnimationUtils.loadAnimation(MyLoveActivity.this, R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				return true;
			}
		});


	}
	private void initData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("pageNumber", pageNumber + "");

		Util.postRequest(params, "/getCollectionsPageFinder.do", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					String msg = object.optString("msg");
					String status = object.optString("status");
					if (status.equals("0")) {
						String data = object.optJSONObject("data").optString("dataList");
						// Page 1, or a later page while no adapter exists yet, replaces the list and
						// the adapter. Later pages append to the same list, and the adapter picks
						// them up through notifyDataSetChanged.
						if (pageNumber == 1 || mAdapter == null) {
							loveList.clear();
							// parseArray creates a new list, so the clear() above only empties the
							// old one. The new adapter wraps the new list, and later pages append
							// to it.
							loveList = JSON.parseArray(data, MyLove.class);
							mAdapter = new MyLoveAdapter(loveList);
							listView.setAdapter(mAdapter);
						} else {
							loveList.addAll(JSON.parseArray(data, MyLove.class));
							mAdapter.notifyDataSetChanged();
						}
					}else {
						// A non-zero status on page 1 shows an empty list and the server's msg. On
						// a later page it is treated as the end of the data.
						if(pageNumber==1 || mAdapter == null){
							loveList.clear();
							mAdapter = new MyLoveAdapter(loveList);
							listView.setAdapter(mAdapter);
							Util.getToast(MyLoveActivity.this, msg);
						}else {
							// For example, a pull-up from page 2 requests page 3; an empty reply
							// sets pageNumber back to 2, so the next pull-up asks for page 3
							// again.
							pageNumber-=1;
							Util.getToast(MyLoveActivity.this, "没有更多数据了");
							mAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The footer spinner is closed on both success and failure, whichever way the
				// refresh was started.
				refreshView.onFooterRefreshComplete();

			}

			@Override
			public void onFailure(HttpException e, String s) {
				// A later page that fails on the network is stepped back as above.
				if (pageNumber != 1) {
					pageNumber-=1;
				}
				refreshView.onFooterRefreshComplete();
			}
		});
	}



	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	private void initViewpop() {
		pop = new PopupWindow(this);
		View view = inflater.inflate(R.layout.item_popupwindows2, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// An empty drawable background, together with setOutsideTouchable, lets a tap outside the
		// popup dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button btn_delete = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button btn_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the popup's outer area closes it the same way the cancel button does.
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This toast appears as soon as the button is tapped, before the server replies.
				Util.getToast(MyLoveActivity.this,"删除");
				RequestParams params = new RequestParams();
				params.addBodyParameter("sessionId", sessionId);
				params.addBodyParameter("lcid", lcid);
				Util.postRequest(params, "/deleteLoveCollectionById.do", new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String status=new JSONObject(responseInfo.result).optString("status");
							if("0".equals(status)){
								// The item is removed from the adapter's list by object, and the
								// popup is closed whether or not the server accepted the delete.
								loveList.remove(myLove);
								mAdapter.notifyDataSetChanged();
							}
							pop.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException e, String s) {
						Util.getToast(MyLoveActivity.this, "删除失败");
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
}

/*
 * Shows a scrolling list of live-stream entries under two header views: a banner carousel and a
 * filter bar with continent radio buttons and a "friends only" checkbox. A single static Handler
 * drives the screen: message 6 sets up the banners, message 2 installs the endless pager adapter,
 * and message 0 advances the carousel every 2 seconds. Messages 7, 8 and 9 pick a row for
 * commenting, sharing or replying. They store the row's id, index and comment list in fields that
 * sendPinLun and sendReply later read. getPlayQuan fetches one page of entries using the current
 * continentId, focusOnFriendGuide and pageNumber. Pull-to-refresh and the filter controls change
 * those fields and then call it.
 */
package com.talsanex.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.activity.NewAndHotActivity;
import com.talsanex.user.activity.PlayDetailtActivity;
import com.talsanex.user.adapter.PlayAdapter;
import com.talsanex.user.bean.Banner;
import com.talsanex.user.bean.PlayQuan;
import com.talsanex.user.bean.Share_cricles_comment;
import com.talsanex.user.bean.State;
import com.talsanex.user.bean.User;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.CustomShareBoard;
import com.talsanex.user.view.PullToRefreshView;
import com.talsanex.user.webview.MyWebActivity;
import com.talsanex.user.webview.MyWebActivity2;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.Inflater;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	private View view;
	private Context mContext;
	private LinearLayout root;
	private RelativeLayout ll_huifu;
	private ListView listView;
	private ArrayList<View> views;
	private User user;
	/**
	 * qid is the id of the entry a comment or reply is posted to. replyName is non-null only while
	 * a reply to another comment is being written.
	 */
	private String sessionId,qid,replyName;
	private EditText edt_content;
	private Button submit;
	
	private RadioGroup rg_state;
	/**
	 * "0" means all continents, matching the id given to the "全球" radio button built in
	 * getBannerAndState; any other value is the id of a continent button.
	 */
	private String continentId = "0";
	/**
	 * Sent as-is to the list request: "1" after the server accepts the friend-guide check in
	 * isGuanzhu, otherwise "0".
	 */
	private String focusOnFriendGuide = "0";
	private TextView tv_zbs,tv_isagree;
	private CheckBox isagree;
	private ViewPager viewPager;
	protected int lastPosition;
	/**
	 * Static and replaced on each onCreate, so it points at the handler of the fragment created
	 * most recently.
	 */
	public static Handler handler;
	private Inflater inflater;
	private ImageView viewpager_img;
	
	/**
	 * 1-based page of the entry list; page 1 replaces the list, higher pages append to it.
	 */
	private int pageNumber = 1;
	private PullToRefreshView refreshView;
	private String location_country;
	
	private List<State> states;
	private List<Banner> banners;
	private List<PlayQuan> biBiQuanList;
	private List<Share_cricles_comment> share_cricles_comments;
	
	private PlayAdapter mAdapter;
	private BitmapUtils bitmapUtils;
	/**
	 * position2 is the adapter index of the row being commented on; replyid is the id of the
	 * comment being answered, taken from message 9's arg2.
	 */
	private int position2,replyid;
	private ArrayList<ImageView> imageList;
	private GridView gridView;
	/**
	 * Set once banners are shown; while true, each message 0 schedules the next one, keeping the
	 * carousel moving.
	 */
	private boolean isRunning = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept from onAttach so getPlayQuan's callbacks can show toasts with it.
		this.mContext = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0:
					// Moves one page forward; the pager's count is Integer.MAX_VALUE, so the index
					// can keep growing without running out of pages in practice.
					viewPager.setCurrentItem((viewPager.getCurrentItem() + 1));
					if(isRunning)
					handler.sendEmptyMessageDelayed(0, 2000);
					break;
				case 2:
					int i = 0;
					if(banners!=null&&banners.size()>1){
						// Starts near the middle so the user can swipe both ways, rounded down to
						// a multiple of the banner count so the first page is banner 0, matching
						// dot 0 and lastPosition 0. With 4 banners: 2147483647 / 2 = 1073741823,
						// 1073741823 % 4 = 3, so i = 1073741820, and 1073741820 % 4 = 0.
						i = Integer.MAX_VALUE / 2;
						int result = i % banners.size();
						i -= result;
					}
					viewPager.setAdapter(new MyPagerAdapter());
					viewPager.setCurrentItem(i);
					break;
				case 6://设置banner
					// More than one banner uses the swiping pager with auto-advance. Exactly one
					// uses a static image instead. With none, only the pending advance messages
					// are cancelled.
					if(banners.size()>1){
						viewPager.setVisibility(View.VISIBLE);
						viewpager_img.setVisibility(View.GONE);
						createImg();
						isRunning = true;
						handler.sendEmptyMessageDelayed(0, 2000);
					}else if(banners.size()==1){
						viewPager.setVisibility(View.GONE);
						viewpager_img.setVisibility(View.VISIBLE);
						MyApplication.bitmapUtils.display(viewpager_img, "http://www.host.example"+banners.get(0).ad_picture_url);
						handler.removeMessages(0);
					}else {
						handler.removeMessages(0);
					}
					break;
				case 7://评论
					// arg1 carries the row index, as for messages 8 and 9. A plain comment
					// answers nobody, so the last reply's target is dropped.
					replyName = null;
					qid = (String)msg.obj;
					position2 = msg.arg1;
					share_cricles_comments = biBiQuanList.get(position2).comments;
					// Each message toggles the input bar: the first one opens it and raises the
					// keyboard, a second one while it is open closes it.
					if(!show){
						show = true;
						Util.showSoft(getActivity(), edt_content);
						ll_huifu.setVisibility(View.VISIBLE);
						edt_content.setHint("");
					} else {
						show = false;
						Util.hideSoft(getActivity(), edt_content);
						ll_huifu.setVisibility(View.GONE);
					}
					break;
				case 8://分享
					qid = (String) msg.obj;
					position2 = msg.arg1;
					PlayQuan bbq2 = biBiQuanList.get(position2);
					share_cricles_comments = biBiQuanList.get(position2).comments;
					// The share text names the row's xingDaoYou and the stored location_country
					// read from shared preferences.
					String content = "帮忙是一种快乐!@"+bbq2.xingDaoYou+"正在"+location_country+"直播，为你挑选好货。";
					SpannableString spannableString = new SpannableString(content);
					if (spannableString!=null) {
						if (bbq2!=null&&bbq2.xingDaoYou!=null) {
							// Colours xingDaoYou.length() characters starting at the fixed offset
							// 7 of content.
							spannableString.setSpan(new ForegroundColorSpan(0xFF009FE8),
									7, 7+bbq2.xingDaoYou.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							CustomShareBoard boarddialog = new CustomShareBoard(getActivity(), bbq2.describe,
							spannableString.toString(), "", qid, "3","");
							WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
							int height = wm.getDefaultDisplay().getHeight();
							// Centred on the decor view and shifted down by half the screen
							// height.
							boarddialog.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, height/2);
						}
					}
					break;
				case 9://回复
					replyName = (String) msg.obj;
					position2 = msg.arg1;
					// For a reply, the row id comes from the list itself (qid), while obj carries
					// the name of the person answered and arg2 that comment's id.
					replyid = msg.arg2;
					qid = biBiQuanList.get(position2).id;
					share_cricles_comments = biBiQuanList.get(position2).comments;
					if(!show){
						show = true;
						Util.showSoft(getActivity(), edt_content);
						ll_huifu.setVisibility(View.VISIBLE);
						edt_content.setHint("回复"+replyName);
					} else {
						show = false;
						Util.hideSoft(getActivity(), edt_content);
						ll_huifu.setVisibility(View.GONE);
					}
					break;
				}
			}
		};
	}
	
	/**
	 * True while the comment/reply input bar is open; row taps and messages 7 and 9 read it to
	 * decide between opening and closing the bar.
	 */
	private boolean show;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_play, container, false);
		// Keeps the keyboard hidden on entry and resizes the window when it appears, so the input
		// bar at the bottom stays visible.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		views = new ArrayList<View>();
		location_country = Util.getSharedPref(getActivity(), "location_country");
		sessionId = Util.getSharedPref(getActivity(), "sessionId");
		String id = Util.getSharedPref(getActivity(), "id");
		user = Util.getUser(getActivity(), id);
		bitmapUtils = MyApplication.getInstance().bitmapUtils;
		states = new ArrayList<State>();
		banners = new ArrayList<Banner>();
		biBiQuanList = new ArrayList<PlayQuan>();
		share_cricles_comments = new ArrayList<Share_cricles_comment>(); 
		imageList = new ArrayList<ImageView>();
		// initView must run first: the request callbacks started by initData write into the list,
		// adapter, radio group and refresh view it finds.
		initView();
		initData();
		return view;
	}
	private void initData() {
		getBannerAndState();
		getPlayQuan();
	}
	private void initView() {
		root = (LinearLayout) view.findViewById(R.id.root);
		listView = (ListView) view.findViewById(R.id.list);
		edt_content = (EditText) view.findViewById(R.id.content);
		submit = (Button) view.findViewById(R.id.submit);
		submit.setOnClickListener(this);
		ll_huifu = (RelativeLayout) view.findViewById(R.id.ll_huifu);
		
		//上拉下拉刷新
		refreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Both refresh listeners wait one second before requesting. The footer pull asks
				// for the next page, and getPlayQuan steps pageNumber back if that page is empty
				// or fails.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						pageNumber++;
						getPlayQuan();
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
						// Resets to page 1 so the response replaces the list instead of appending.
						pageNumber = 1;
						getPlayQuan();
					}
				}, 1000);
			}
		});
		
		// Both headers are inflated with listView as parent only for layout params, and are
		// attached later with addHeaderView.
		View view_viewpager = LayoutInflater.from(getActivity()).inflate(R.layout.activity_viewpager, listView, false);
		viewpager_img = (ImageView) view_viewpager.findViewById(R.id.viewpager_img);
		viewpager_img.setOnClickListener(this);
		View view_zx = LayoutInflater.from(getActivity()).inflate(R.layout.activity_zoulist, listView, false);
		tv_zbs = (TextView) view_zx.findViewById(R.id.zbs);
		tv_isagree = (TextView) view_zx.findViewById(R.id.tv_isagree);
		
		rg_state = (RadioGroup) view_zx.findViewById(R.id.s_state);
		rg_state.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked button's view id is used directly as the continent id, because
				// getBannerAndState gives each button the id of its continent (0 for all).
				continentId = checkedId+"";
				pageNumber = 1;
				getPlayQuan();
			}
		});
		isagree = (CheckBox) view_zx.findViewById(R.id.isagree);
		isagree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking does not set the filter directly. isGuanzhu asks the server first and
				// either keeps the box checked with focusOnFriendGuide "1" or unchecks it again,
				// which runs the else branch here.
				if(isChecked){
					isGuanzhu();
				} else {
					focusOnFriendGuide = "0";
					pageNumber = 1;
					getPlayQuan();
				}
			}
		});
		tv_isagree.setOnClickListener(this);
		viewPager = (ViewPager) view_viewpager.findViewById(R.id.viewpager);
		// Added in this order, the banner is list position 0 and the filter bar position 1, which
		// onItemClick relies on.
		listView.addHeaderView(view_viewpager);
		listView.addHeaderView(view_zx);
		mAdapter = new PlayAdapter(biBiQuanList);
		listView.setAdapter(mAdapter);
		pointGroup = (LinearLayout) view_viewpager.findViewById(R.id.point_group);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Maps the endless page index back to a dot. With 3 banners, page 1073741824 gives
				// 1073741824 % 3 = 1, enabling dot 1 and disabling the last one. The pager is only
				// shown when banners holds more than one entry.
				int newPosition = position % banners.size();
				pointGroup.getChildAt(newPosition).setEnabled(true);     // 把当前点enbale为true
				pointGroup.getChildAt(lastPosition).setEnabled(false);  // 把上一个点变为false
				lastPosition = newPosition;
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the pending carousel step; otherwise the static handler would keep rescheduling
		// it after the fragment is gone.
		handler.removeMessages(0);
	}
	
	private LinearLayout pointGroup;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.root:
			if(show){
				show = false;
				Util.hideSoft(getActivity(), edt_content);
			}
			break;
		case R.id.submit:
			String content = edt_content.getText().toString().trim();
			// replyName is set by message 9 and cleared by message 7, so a non-null value means the
			// text is sent as a reply.
			if(replyName!=null){//回复
				sendReply(content);
			} else {
				sendPinLun(content);
			}
			break;
		case R.id.country:
			startActivity(new Intent(getActivity(),MyWebActivity.class).putExtra("tag", "2").putExtra("from", "new"));
			break;
		case R.id.viewpager_img:
			String img_url = banners.get(0).ad_http_url;
			if(img_url!=null){
				Intent intent = new Intent(getActivity(), MyWebActivity2.class);
				intent.putExtra("address", img_url);
				intent.putExtra("tag", "banner");
				getActivity().startActivity(intent);
			}
			break;
		case R.id.news:
			startActivity(new Intent(getActivity(),NewAndHotActivity.class).putExtra("tag", "1"));
			break;
		case R.id.hot:
			startActivity(new Intent(getActivity(),NewAndHotActivity.class).putExtra("tag", "2"));
			break;
		case R.id.tv_isagree:
			// When the box is already checked, the label turns the filter off. Otherwise it goes
			// through the same server check as ticking the box.
			if(isagree.isChecked()){
				isagree.setChecked(false);
				focusOnFriendGuide = "0";
				getPlayQuan();
			} else {
				isGuanzhu();
			}
			break;
		}
	}

	private void sendReply(final String content) {
		// Empty or whitespace-only text (content was trimmed by the caller) stops here with a
		// toast and sends nothing.
		if(TextUtils.isEmpty(content)){
			Util.getToast(getActivity(), "请输入内容");
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("liveZone_id", qid);
		params.addBodyParameter("comment", content);
		// Marks the comment as an answer to the comment chosen by message 9.
		params.addBodyParameter("replyId", replyid+"");
		Util.postRequest(params, "/addLiveZoneComment.do", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String msg = json.optString("msg");
					Util.getToast(getActivity(), msg);
					String status = json.optString("status");
					if("0".equals(status)){
						// Adds a local copy only while the row holds 0 to 2 comments, so locally
						// the list grows to at most 3. With 3 or more, nothing is added, but the
						// field is still cleared and the bar closed.
						if(share_cricles_comments==null||share_cricles_comments.size()<=2){//可添加
							if(share_cricles_comments==null){
								share_cricles_comments = new ArrayList<Share_cricles_comment>();
							}
							Share_cricles_comment cricles_comment = new Share_cricles_comment("0", content, user.id,
									user.username, user.head_photo, replyid+"", replyName, "", "现在", "0");
							share_cricles_comments.add(0,cricles_comment);
							// share_cricles_comments refers to the row's own list when it was
							// non-null, so the add already shows there. This assignment matters
							// when a new list had to be created.
							biBiQuanList.get(position2).comments = share_cricles_comments;
						}
						edt_content.setText("");
						mAdapter.notifyDataSetChanged();
						ll_huifu.setVisibility(View.GONE);
						Util.hideSoft(getActivity(), edt_content);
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
	private void sendPinLun(final String content) {
		if(TextUtils.isEmpty(content)){
			Util.getToast(getActivity(), "请输入内容");
			return;
		}
		 RequestParams params = new RequestParams();
		 params.addBodyParameter("sessionId", sessionId);
		 params.addBodyParameter("liveZone_id", qid);
		 params.addBodyParameter("comment", content);
		Util.postRequest(params, "/addLiveZoneComment.do", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String msg = json.optString("msg");
					Util.getToast(getActivity(), msg);
					String status = json.optString("status");
					if("0".equals(status)){
						// Same local update as in sendReply, but the comment is built with reply
						// id "0" and an empty reply name because it answers no one.
						if(share_cricles_comments==null||share_cricles_comments.size()<=2){
							if(share_cricles_comments==null){
								share_cricles_comments = new ArrayList<Share_cricles_comment>();
							}
							Share_cricles_comment cricles_comment = new Share_cricles_comment("0", content, user.id,
									user.username, user.head_photo, "0", "", "", "现在", "0");
							share_cricles_comments.add(0,cricles_comment);
							biBiQuanList.get(position2).comments = share_cricles_comments;
						}
						edt_content.setText("");
						mAdapter.notifyDataSetChanged();
						ll_huifu.setVisibility(View.GONE);
						Util.hideSoft(getActivity(), edt_content);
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
	
	/**
	 * 关注
	 */
	public void isGuanzhu(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		Util.postRequest(params, "/userGetFriendGuide.do", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject data = new JSONObject(responseInfo.result);
					// Only status "0" turns the friend filter on and reloads from page 1. Any
					// other status unchecks the box and shows the server's message.
					if("0".equals(data.optString("status"))){
						isagree.setChecked(true);
						focusOnFriendGuide = "1";
						pageNumber = 1;
						getPlayQuan();
					} else {
						// Unchecking runs the checkbox listener, which sets focusOnFriendGuide to
						// "0" and reloads page 1.
						isagree.setChecked(false);
						Util.getToast(getActivity(), data.optString("msg"));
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
	
	/*
	 * 获取轮播图和大洲列表
	 */
	public void getBannerAndState(){
		// Emptied at once so code reading banners during the request sees no old entries. On
		// success both fields are then replaced by newly parsed lists.
		banners.clear();
		states.clear();
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		Util.postRequest(params, "/userLiveZoneIndexInfo.do", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject data = new JSONObject(responseInfo.result);
					if("0".equals(data.optString("status"))){
						JSONObject data2 = data.optJSONObject("data");
						String bannerList = data2.optString("bannerList");
						String tagList = data2.optString("continentList");
						banners = JSON.parseArray(bannerList, Banner.class);
						states = JSON.parseArray(tagList, State.class);
						// Queued after banners holds the new list, so case 6 decides between
						// pager, single image or nothing based on this response.
						handler.sendEmptyMessage(6);
						
						if(states.size()>0){
							RadioButton textView = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.item_state, rg_state,false);
							textView.setText("全球");
							textView.setTextSize(16);
							// Id 0 makes checking "全球" send continentId "0", the same value the
							// field starts with.
							textView.setId(0);
							textView.setChecked(true);
							textView.setTextColor(0xFF1A9BFC);
							textView.setButtonDrawable(R.drawable.selector_my_bg);
							rg_state.addView(textView);
							for(int i=0;i<states.size();i++){
								RadioButton textView2 = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.item_state, rg_state,false);
								textView2.setText(states.get(i).chinese_name);
								textView2.setTextColor(0xFF1A9BFC);
								// Each continent's id string becomes the button's view id, which
								// onCheckedChanged turns back into continentId. A non-numeric id
								// throws here and ends the loop.
								textView2.setId(Integer.parseInt(states.get(i).id));
								rg_state.addView(textView2);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	/*
	 * 直播视频列表
	 */
	public void getPlayQuan(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("continentId", continentId);
		params.addBodyParameter("focusOnFriendGuide", focusOnFriendGuide);
		params.addBodyParameter("pageNumber", "" + pageNumber);
		Util.postRequest(params, "/userGetAllLiveZoneList.do",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String dataList;
							JSONObject json = new JSONObject(responseInfo.result);
							String status = json.optString("status");
							if (status.equals("0")) {
								JSONObject jsonObject = json.optJSONObject("data");
								String rowCount = jsonObject.optString("rowCount");
								tv_zbs.setText("有"+rowCount+"场直播正在进行");
								dataList = jsonObject.optString("dataList");
								// Page 1 replaces the contents of biBiQuanList and sets a new
								// adapter on it. Later pages append and only notify the adapter.
								if(pageNumber==1){
									biBiQuanList.clear();
									biBiQuanList.addAll(JSON.parseArray(dataList, PlayQuan.class));
									mAdapter = new PlayAdapter(biBiQuanList);
									listView.setAdapter(mAdapter);
								} else {
									List<PlayQuan> list = JSON.parseArray(dataList, PlayQuan.class);
									biBiQuanList.addAll(list);
									mAdapter.notifyDataSetChanged();
								}
							} else {
								if(pageNumber==1){
									biBiQuanList.clear();
									mAdapter = new PlayAdapter(biBiQuanList);
									listView.setAdapter(mAdapter);
									Util.getToast(mContext, json.optString("msg"));
								} else {
									// An error status on a later page is taken as the end of the
									// data. The page is stepped back so the next footer pull asks
									// for the same page again.
									pageNumber--;
									Util.getToast(mContext, "没有更多数据了");
									mAdapter.notifyDataSetChanged();
								}
							}
							// Ends the footer spinner for both the success and the error-status
							// paths.
							refreshView.onFooterRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Util.getToast(getActivity(), "请求失败");
						// Keeps pageNumber on the last page that loaded, so a retry asks for the
						// failed page again; page 1 is never decremented.
						if(pageNumber>1) pageNumber--;
						refreshView.onFooterRefreshComplete();
					}
				});
	}
	
	private void createImg() {
		int size = 0;
		// One ImageView and one dot are built per banner, so imageList and the dots in pointGroup
		// have the same indexes as banners.
		if (banners.size() > 0) {
			size = banners.size();
		}
		for (int i = 0; i < size; i++) {
			ImageView image = new ImageView(getActivity());
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			if (banners.size() > 0) {
				bitmapUtils.configDefaultLoadFailedImage(R.mipmap.ic_launcher);
				bitmapUtils.display(image, "http://www.host.example"+banners.get(i).ad_picture_url);
				// Copied into a final local so each image's click listener opens its own banner's
				// link.
				final String url = banners.get(i).ad_http_url;
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(url!=null){
							Intent intent = new Intent(getActivity(), MyWebActivity2.class);
							intent.putExtra("address", url);
							intent.putExtra("tag", "banner");
							getActivity().startActivity(intent);
						}
					}
				});
			}
			imageList.add(image);
			ImageView point = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 8;
			point.setLayoutParams(params);
			point.setBackgroundResource(R.drawable.point_bg1);
			// Only the first dot starts enabled, matching the page chosen by message 2 and
			// lastPosition 0.
			if (i == 0) {
				point.setEnabled(true);
			} else {
				point.setEnabled(false);
			}
			pointGroup.addView(point);
			// Message 2 is queued from inside the loop, and each one sets a new MyPagerAdapter and
			// moves to the centred start page.
			handler.sendEmptyMessage(2);
		}
	}
	// viewPager显示图片的适配器
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A huge count lets the pager scroll on without end. instantiateItem wraps the
			// position onto the real images.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 无限轮播：按位置对图片数取模，循环使用同一组图片
			try {
				if(imageList!=null){
					// destroyItem leaves views attached, so an ImageView can be requested again
					// while it still has a parent. addView then throws, the catch ignores it, and
					// the view already in the container is returned.
					container.addView(imageList.get(position%imageList.size()));
				}
			} catch (Exception e) {
			}
			return imageList.get(position % imageList.size());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// While the input bar is open, a row tap only closes it and does not open the entry's
		// detail page.
		if(show){
			show = false;
			Util.hideSoft(getActivity(), edt_content);
			ll_huifu.setVisibility(View.GONE);
		} else if (position >= 2) {
			// Two header views (the banner pager and the filter bar) sit above the list rows, so
			// the adapter index is the position minus 2; a tap on a header opens nothing.
			PlayQuan biBiQuan = (PlayQuan)mAdapter.getItem(position-2);
			startActivity(new Intent(getActivity(),PlayDetailtActivity.class).putExtra("lid", biBiQuan.id));
		}
	}
}

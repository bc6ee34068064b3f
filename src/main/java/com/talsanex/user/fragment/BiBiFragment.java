/*
 * Shows a feed screen in which a banner carousel, a row of shortcut buttons and a tag grid sit as
 * list headers above a paged list of posts loaded from the server. Network callbacks and any code
 * holding the public static handler drive the screen through message codes: 0, 2 and 6 for the
 * carousel, 7 and 9 for the comment bar, and 8 for the share board. Messages 7 and 9 store the
 * comment target (post id, row, reply id and name) in fields, and submit reads those fields later.
 * Pull-down reloads page 1 and pull-up fetches the next page, both filtered by the selected tag.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.activity.BiBiuanDetailtActivity;
import com.talsanex.user.activity.NewAndHotActivity;
import com.talsanex.user.adapter.BiBiAdapter;
import com.talsanex.user.adapter.GridAdapter2;
import com.talsanex.user.bean.Banner;
import com.talsanex.user.bean.BiBiQuan;
import com.talsanex.user.bean.MyTag;
import com.talsanex.user.bean.Share_cricles_comment;
import com.talsanex.user.bean.User;
import com.talsanex.user.util.MyDbUtils;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.CustomShareBoard;
import com.talsanex.user.view.PullToRefreshView;
import com.talsanex.user.webview.MyWebActivity;
import com.talsanex.user.webview.MyWebActivity2;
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

public class BiBiFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	private Inflater inflater;
	private View  view;
	/**
	 * Static, so each onCreate replaces it and any outside sender reaches the handler of the
	 * fragment created last; message 0 also re-posts itself through this field.
	 */
	public static Handler handler;
	private List<Banner> banners;
	private ViewPager viewPager;
	private ImageView viewpager_img;
	private LinearLayout pointGroup;
	private GridView gridView;
	private ListView listView;
	private List<MyTag> tags;
	private GridAdapter2 gridAdapter2;
	private List<BiBiQuan>biBiQuanList;
	private User user;
	private ArrayList<View> views;
	private EditText content;
	private BiBiAdapter mAdapter;
	private Button submit;
	private String sessionId;
	private BitmapUtils bitmapUtils;
	private ArrayList<ImageView> imageList;
	private Context mContext;
	private String qid;
	private RelativeLayout ll_huifu;
	/**
	 * Page last requested from /biBiQuanList.do; set to 1 on reload or tag change, raised before a
	 * next-page request, and lowered again when that page fails or returns a non-zero status.
	 */
	private int pageNumber=1;
	private List<Share_cricles_comment> share_cricles_comments;
	private String replyName;
	private LinearLayout root;
	/**
	 * True while the comment bar is open; messages 7 and 9 toggle it, and a tap on a list row
	 * closes the bar.
	 */
	private boolean show;
	/**
	 * Row in biBiQuanList that a comment targets, taken from arg1 of message 7 or 9; the send
	 * callbacks write the updated comment list back at this index.
	 */
	private int position2;
	private int replyid;
	/**
	 * Keeps message 0 re-posting itself every two seconds; set once message 6 finds more than one
	 * banner.
	 */
	private boolean isRunning=false;
	/**
	 * Tag filter sent as circle_tag; empty when no tag in the grid is selected.
	 */
	private String tagName="";
	private PullToRefreshView refreshView;
	/**
	 * Index of the dot now enabled; starts at 0 to match the first dot, which createImg enables.
	 */
	protected int lastPosition;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Held for the toasts shown from the post list callback.
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Codes: 0 steps the carousel, 2 installs its adapter, 6 handles newly loaded
				// banners, 7 and 9 open or close the comment bar, and 8 opens the share board.
				switch (msg.what){
					case 0:
						// Moves one page forward; the adapter count is Integer.MAX_VALUE, so the
						// pager keeps advancing while the modulo in the adapter wraps back to the
						// first banner.
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
						if (isRunning) {
							handler.sendEmptyMessageDelayed(0,2000);
						}
						break;
					case 2:
						// start in the middle of the endless pager, aligned to the first banner
						int currentItem=0;
						if(banners != null && banners.size() >1) {
							// Integer.MAX_VALUE / 2 is 1073741823; with 4 banners the remainder is
							// 3, so the pager starts at 1073741820, which maps to banner 0 and
							// leaves about a billion pages each way. With one or no banner it
							// starts at 0.
							int i = (Integer.MAX_VALUE / 2) % banners.size();
							currentItem = (Integer.MAX_VALUE / 2) - i;
						}
						viewPager.setAdapter(new MyPagerAdapter());
						viewPager.setCurrentItem(currentItem);
						break;
					case 6:
						// More than one banner builds pages and dots and starts the two-second
						// auto-advance; exactly one is shown as a still image with the pager
						// hidden; none only cancels any pending advance.
						if(banners.size()>1){
							viewPager.setVisibility(View.VISIBLE);
							viewpager_img.setVisibility(View.GONE);
							createImg();

							isRunning=true;
							handler.sendEmptyMessageDelayed(0,2000);
						}else if(banners.size()==1){
							viewPager.setVisibility(View.GONE);
							viewpager_img.setVisibility(View.VISIBLE);
							MyApplication.bitmapUtils.display(viewpager_img, "http://www.imgsite.example" + banners.get(0).ad_picture_url);
							handler.removeMessages(0);
						}else{
							handler.removeMessages(0);
						}
						break;
					case 9:
						// Reply to a comment: obj carries the name being replied to, arg1 the post
						// row and arg2 the comment id later sent as replyId; the post id is read
						// from the row itself.
						replyName = (String) msg.obj;
						position2 = msg.arg1;
						replyid = msg.arg2;
						qid = biBiQuanList.get(position2).id;
						share_cricles_comments = biBiQuanList.get(position2).comments;
						// A second message while the bar is open closes it, keeping the target
						// just stored.
						if(!show){
							show=true;
							Util.showSoft(getActivity(), content);
							ll_huifu.setVisibility(View.VISIBLE);
							content.setHint("回复"+ replyName);
						}else{
							show=false;
							Util.hideSoft(getActivity(), content);
							ll_huifu.setVisibility(View.GONE);
						}
						break;
					case 7:
						// Clearing replyName makes submit post a plain comment; obj carries the
						// post id and arg1 the row.
						replyName = null;
						qid = (String) msg.obj;
						position2 = msg.arg1;
						share_cricles_comments =biBiQuanList.get(position2).comments;
						if(!show){
							show=true;
							Util.showSoft(getActivity(), content);
							ll_huifu.setVisibility(View.VISIBLE);
							content.setHint("");
						}else{
							show=false;
							Util.hideSoft(getActivity(), content);
							ll_huifu.setVisibility(View.GONE);
						}
						break;
					case 8:
						// Share: builds the invitation text around the poster's name and opens the
						// share board over the whole window, offset by half the screen height.
						qid = (String) msg.obj;
						position2 = msg.arg1;
						BiBiQuan biBiQuan = biBiQuanList.get(position2);
						share_cricles_comments = biBiQuanList.get(position2).comments;
						String string="帮忙是一种快乐!@"+biBiQuan.user_name+"的BiBi圈为你推荐全球好货！";
						SpannableString spannableString = new SpannableString(string);
						spannableString.setSpan(new ForegroundColorSpan(0xFF009FE8), 7, 7+biBiQuan.user_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						CustomShareBoard shareBoard = new CustomShareBoard(getActivity(),biBiQuan.content, spannableString.toString(), biBiQuan.coverImg, qid,"4","");
						WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
						int height = wm.getDefaultDisplay().getHeight();
						shareBoard.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, height/2);
						break;
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_bb, container, false);
		// ADJUST_RESIZE resizes the window when the keyboard opens, and STATE_HIDDEN keeps the
		// keyboard closed on entry.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		views = new ArrayList<View>();
		sessionId = Util.getSharedPref(getActivity(), "sessionId");
		bitmapUtils = MyApplication.getInstance().bitmapUtils;
		view.findViewById(R.id.addbb).setOnClickListener(this);
		String id = Util.getSharedPref(getActivity(), "id");
		user = Util.getUser(getActivity(), id);
		// The lists must exist before initView, which hands biBiQuanList to the adapter, and
		// before initData, whose callbacks fill them.
		tags = new ArrayList<MyTag>();
		banners = new ArrayList<Banner>();
		biBiQuanList = new ArrayList<BiBiQuan>();
		imageList = new ArrayList<ImageView>();
		share_cricles_comments = new ArrayList<Share_cricles_comment>();
		initView();
		initData();

		return view;
	}

	private void initData() {
		// Both requests are issued together: banners and tags fill the headers, posts fill the
		// list.
		getBannerAndTag();
		getBiBiQuan();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the auto-advance message is removed here.
		handler.removeMessages(0);
	}

	private void initView() {
		root = (LinearLayout) view.findViewById(R.id.root);
		content = (EditText) view.findViewById(R.id.content);
		submit = (Button) view.findViewById(R.id.submit);
		submit.setOnClickListener(this);
		ll_huifu = (RelativeLayout) view.findViewById(R.id.ll_huifu);
		listView = (ListView) view.findViewById(R.id.list);
		refreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Each pull-up waits one second, then raises pageNumber so getBiBiQuan asks for
				// the following page.
				new Handler().postDelayed(new Runnable() {
					@Override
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
					@Override
					public void run() {
						Util.setHanlder(refreshView);
						// Pull-down restarts at page 1, so the callback replaces the list instead
						// of appending to it.
						pageNumber = 1;
						getBiBiQuan();
					}
				}, 1000);
			}
		});
		View view_viewpager = LayoutInflater.from(getActivity()).inflate
				(R.layout.activity_viewpager, listView, false);
		View view_zx = LayoutInflater.from(getActivity()).inflate
				(R.layout.activity_zx, listView, false);
		View view_bq = LayoutInflater.from(getActivity()).inflate
				(R.layout.activity_bq, listView, false);
		view_zx.findViewById(R.id.news).setOnClickListener(this);
		view_zx.findViewById(R.id.hot).setOnClickListener(this);
		view_zx.findViewById(R.id.country).setOnClickListener(this);
		viewPager = (ViewPager) view_viewpager.findViewById(R.id.viewpager);
		viewpager_img = (ImageView) view_viewpager.findViewById(R.id.viewpager_img);
		viewpager_img.setOnClickListener(this);
		// The three headers are added in this order, and onItemClick depends on their count.
		listView.addHeaderView(view_viewpager, null, true);
		listView.addHeaderView(view_zx, null, true);
		listView.addHeaderView(view_bq, null, true);

		mAdapter = new BiBiAdapter(biBiQuanList);
		listView.setAdapter(mAdapter);
		listView.setHeaderDividersEnabled(false);
		gridView = (GridView) view_bq.findViewById(R.id.grid_bq);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the selected tag deselects it and clears the filter; tapping another tag
				// selects it alone. Either way the list reloads from page 1 with the new tagName.
				tagName = tags.get(position).tagname;
				for(int i=0;i<tags.size();i++){
					if(position==i){
						if(tags.get(i).selected){
							tags.get(i).selected=false;
							tagName="";
						}else{
							tags.get(i).selected=true;
						}
					}else{
						tags.get(i).selected=false;
					}
				}
				gridAdapter2.notifyDataSetChanged();
				pageNumber = 1;
				getBiBiQuan();
			}
		});
		pointGroup = (LinearLayout) view_viewpager.findViewById(R.id.point_group);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Maps the endless page index back to a banner: with 4 banners, page 1073741825
				// gives dot 1. The new dot is enabled before the previous one is disabled.
				int p = position % banners.size();
				pointGroup.getChildAt(p).setEnabled(true);
				pointGroup.getChildAt(lastPosition).setEnabled(false);
				lastPosition=p;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.submit://发表评论
				String s = content.getText().toString().trim();
				// replyName is set by a message 9 and cleared by a message 7, so a non-null value sends
				// through the reply variant, which also tags the local copy with replyid and replyName.
				if(replyName!=null){
					sendReply(s);
				}else{
					sendPinLun(s);
				}
				break;
			case R.id.country:
				startActivity(new Intent(getActivity(), MyWebActivity.class).putExtra("tag", "2").putExtra("from", "new"));
				break;
			case R.id.viewpager_img:
				// The still image is shown only when there is exactly one banner, so index 0 is
				// that banner.
				String img_url = banners.get(0).ad_http_url;
				if(img_url!=null){
					Intent intent = new Intent(getActivity(), MyWebActivity2.class);
					intent.putExtra("address",img_url);
					intent.putExtra("tag","banner");
					getActivity().startActivity(intent);
				}
				break;
			case R.id.news:
				startActivity(new Intent(getActivity(), NewAndHotActivity.class).putExtra("tag","1"));
				break;
			case R.id.hot:
				startActivity(new Intent(getActivity(), NewAndHotActivity.class).putExtra("tag","2"));
				break;
			case R.id.addbb:
				startActivity(new Intent(getActivity(), MyWebActivity.class).putExtra("tag","11"));
				break;
		}
	}

	private void sendReply(final String content1) {
		Util.getSharedPref(getActivity(), "id");
		// Empty input only shows a toast, and nothing is sent.
		if (TextUtils.isEmpty(content1)) {
			Util.getToast(getActivity(), "请输入内容");
		}else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("sessionId", sessionId);
			params.addBodyParameter("share_cricles_id", qid);
			params.addBodyParameter("comment", content1);
			// replyid comes from arg2 of message 9.
			params.addBodyParameter("replyId", "" + replyid);
			Util.postRequest(params, "/commentShareCircle.do", new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						String msg = jsonObject.optString("msg");
						Util.getToast(getActivity(), msg);
						// The new comment is inserted locally at the head only when the server
						// took it and while the post holds at most two comments. Otherwise the
						// list is left as is. The input is cleared and the bar hidden either way.
						if("0".equals(jsonObject.optString("status")) && (share_cricles_comments == null || share_cricles_comments.size()<=2)){
							if(share_cricles_comments == null){
								share_cricles_comments = new ArrayList<Share_cricles_comment>();
							}
							Share_cricles_comment cricles_comment = new Share_cricles_comment("0", content1, user.id,
									user.username, user.head_photo, "" + replyid, ""+replyName, "", "现在", "0");
							share_cricles_comments.add(0, cricles_comment);
							biBiQuanList.get(position2).comments = share_cricles_comments;
							mAdapter.notifyDataSetChanged();
						}
						content.setText("");
						ll_huifu.setVisibility(View.GONE);
						Util.hideSoft(getActivity(), content);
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

	/**
	 * Same flow as sendReply, except that replyId is 0 and the local copy carries no reply name,
	 * so the comment targets the post itself; qid and position2 come from message 7.
	 */
	private void sendPinLun(final String content1) {
		Util.getSharedPref(getActivity(), "id");
		if (TextUtils.isEmpty(content1)) {
			Util.getToast(getActivity(), "请输入内容");
		}else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("sessionId", sessionId);
			params.addBodyParameter("share_cricles_id", qid);
			params.addBodyParameter("comment", content1);
			params.addBodyParameter("replyId", "0");
			Util.postRequest(params, "/commentShareCircle.do", new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						String msg = jsonObject.optString("msg");
						Util.getToast(getActivity(), msg);
						if("0".equals(jsonObject.optString("status")) && (share_cricles_comments == null || share_cricles_comments.size()<=2)){
							if(share_cricles_comments == null){
								share_cricles_comments = new ArrayList<Share_cricles_comment>();
							}
							Share_cricles_comment cricles_comment = new Share_cricles_comment("0", content1, user.id,
									user.username, user.head_photo, "0", "", "", "现在", "0");
							share_cricles_comments.add(0, cricles_comment);
							biBiQuanList.get(position2).comments = share_cricles_comments;
							mAdapter.notifyDataSetChanged();
						}
						content.setText("");
						ll_huifu.setVisibility(View.GONE);
						Util.hideSoft(getActivity(), content);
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

	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// This count gives the pager an endless run of pages over a small set of images.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// destroyItem leaves pages in the container, so when a position comes round again its
			// view can still have a parent and addView throws; the catch absorbs that, and the
			// same view is returned as the page key.
			try {
				if (imageList != null) {
					container.addView(imageList.get(position % imageList.size()));
				}
			} catch (Exception e) {
			}
			return imageList.get(position % imageList.size());

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}
	public void getBannerAndTag(){
		// Cleared before the request; on success both fields are replaced by newly parsed lists.
		banners.clear();
		tags.clear();
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		Util.postRequest(params, "/biBiQuanBannerAndTagList.do", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject data = new JSONObject(responseInfo.result);
					String status = data.optString("status");
					if("0".equals(status)){
						JSONObject data2 = data.optJSONObject("data");
						String bannerList = data2.optString("bannerList");
						String tagList = data2.optString("tagList");
						banners = JSON.parseArray(bannerList, Banner.class);
						tags = JSON.parseArray(tagList, MyTag.class);
						// Message 6 runs on the main thread after this callback and chooses
						// between carousel, still image or nothing.
						handler.sendEmptyMessage(6);
						// With no tags the grid is given no adapter.
						if(tags.size()>0){
							gridAdapter2 = new GridAdapter2(tags);
							gridView.setAdapter(gridAdapter2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {

			}
		});
	}
	public void getBiBiQuan(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId",sessionId);
		params.addBodyParameter("type","1");
		// pageNumber and tagName are read when the request is built, so later changes apply only
		// to the next request.
		params.addBodyParameter("pageNumber",""+pageNumber);
		params.addBodyParameter("circle_tag",tagName);
		Util.postRequest(params, "/biBiQuanList.do", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					if(json.optString("status").equals("0")){
						String data = json.optString("data");
						// Page 1 replaces the whole list and gets a fresh adapter, while later
						// pages append and notify. Both save their rows to the local database
						// through MyDbUtils, and a save error is only logged.
						if(pageNumber==1){
							biBiQuanList.clear();
							biBiQuanList.addAll(JSON.parseArray(data, BiBiQuan.class));
							try {
								MyDbUtils.getDbUtil(getActivity()).saveOrUpdateAll(biBiQuanList);
							} catch (DbException e) {
								e.printStackTrace();
							}
							mAdapter = new BiBiAdapter(biBiQuanList);
							listView.setAdapter(mAdapter);
						}else{
							List<BiBiQuan> list = JSON.parseArray(data, BiBiQuan.class);
							try {
								MyDbUtils.getDbUtil(getActivity()).saveOrUpdateAll(list);
							} catch (DbException e) {
								e.printStackTrace();
							}
							biBiQuanList.addAll(list);
							mAdapter.notifyDataSetChanged();
						}
					}else{
						// A non-zero status on page 1 empties the list and shows the server
						// message; on a later page it steps pageNumber back, so the next pull asks
						// for the same page again.
						if(pageNumber==1){
							biBiQuanList.clear();
							mAdapter=new BiBiAdapter(biBiQuanList);
							listView.setAdapter(mAdapter);
							Util.getToast(mContext,json.optString("msg"));
						}else{
							pageNumber--;
							Util.getToast(mContext,"没有更多数据了");
							mAdapter.notifyDataSetChanged();
						}
					}
					// Ends the footer spinner after both success and status errors; a JSON error
					// skips this call.
					refreshView.onFooterRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Util.getToast(getActivity(), "请求失败");
				// Page 1 is never stepped below 1.
				if(pageNumber>1) pageNumber--;
				refreshView.onFooterRefreshComplete();
			}
		});
	}
	/**
	 * Builds one ImageView page and one indicator dot per banner, appending them to imageList and
	 * pointGroup.
	 */
	private void createImg() {
		int count=0;
		if(banners.size()>0) count=banners.size();
		for(int i=0;i<count;i++){
			ImageView image = new ImageView(getActivity());
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			if(banners.size()>0){
				// Each image loads from the image host plus the banner's relative path, with the
				// launcher icon shown if loading fails; a tap opens the banner link in
				// MyWebActivity2 when the link is set.
				bitmapUtils.configDefaultLoadFailedImage(R.mipmap.ic_launcher);
				bitmapUtils.display(image, "http://www.imgsite.example" + banners.get(i).ad_picture_url);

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

			//--------------------------------------开始创建小圆点，并给小圆点设置显示样式
			ImageView point = new ImageView(getActivity());		//创建图片
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			layoutParams.rightMargin = 8;										//在布局属性中，设置右边距，让小圆点之间有间距
			point.setLayoutParams(layoutParams); 								//设置point的布局属性（因为通过代码创建的控件，必须要布局属性，所有要给小圆点设置布局属性）

			point.setBackgroundResource(R.drawable.point_bg1);					//设置小圆点的图片

			if (i == 0) {
				point.setEnabled(true);										//第一个点默认选中
			} else {
				point.setEnabled(false);										//其余的点不选中
			}
			pointGroup.addView(point);
			// This runs on the main thread inside message 6, so each queued message 2 is handled
			// after the loop ends and sees the full image list.
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//点击帖子
		// A tap while the comment bar is open only closes the bar.
		if(show){
			show=false;
			Util.hideSoft(getActivity(), content);
			ll_huifu.setVisibility(View.GONE);
		}else if(position >= 3){
			// The list has three header views (banner pager, shortcut row, tag grid), so list
			// position 3 is adapter item 0; a tap on a header opens nothing. Adding or removing a
			// header changes this offset.
			BiBiQuan biBiQuan = (BiBiQuan) mAdapter.getItem(position - 3);
			startActivity(new Intent(getActivity(), BiBiuanDetailtActivity.class).putExtra("id", biBiQuan.id + ""));
		}
	}

}

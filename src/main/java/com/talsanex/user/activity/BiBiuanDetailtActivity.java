/*
 * Shows one share-circle post, chosen by the "id" intent extra, with its comments listed beneath
 * it, and lets the user like it, share it, comment on it or reply to a comment. onCreate reads the
 * session and the user, then builds the views, with the post's detail layout as the list's header
 * row. After that, getData fills the header and the first comment page from the server. Scrolling
 * to the end pulls later pages through getNextPageComments, tracked by pageNumber. The show flag,
 * type and replyId are shared by the list click, the comment toggle, the root click and submit,
 * which calls sendPinLun2 for a post comment and sendPinLun for a reply.
 */
package com.talsanex.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.adapter.CommentListAdapter2;
import com.talsanex.user.bean.Img;
import com.talsanex.user.bean.Share_cricles_comment;
import com.talsanex.user.bean.User;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.CustomShareBoard;
import com.talsanex.user.view.flowtextview.FlowTextView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail page of a share-circle post.
 */
public class BiBiuanDetailtActivity extends BaseActivity {

	/**
	 * qid is the post id from the intent. It is sent as "id", "shareCircleId" or
	 * "share_cricles_id" depending on the endpoint.
	 */
	private String qid, sessionId;
	private ImageView iv_icon, commodityImg, g_head, iv_love;// user avatar, guide's commodity image, guide avatar
	private RatingBar ratingbar;
	private TextView c_name, commodityname, price, time, finishh_order,
			love_num, g_name, tv_tjbq, tv_pinglun, tv_love, tv_msg,
			location_country, tv_rate, pinglun;
	private ListView lv_comment;// comment list
	private FlowTextView ftv;
	/**
	 * Comment count as the server sent it. sendPinLun2 parses it and stores it back one higher
	 * after each post comment.
	 */
	private String comments_num;
	private LinearLayout lv_to_pinglun, ll_imgs, ll_love, ll_users, ll_pinglun,
			ll_guide, ll;
	private User user;
	private LinearLayout ll_bq;// tags
	private EditText edt_content;// comment input
	private RelativeLayout ll_huifu, rl_commodi;
	private BitmapUtils bitmapUtils;
	private CommentListAdapter2 mAdapter;
	private List<Share_cricles_comment> commentList;
	/**
	 * The comment last tapped in the list. sendPinLun reads its username and replier_headPhoto to
	 * build the row it inserts locally.
	 */
	private Share_cricles_comment share_cricles_comment;
	private String replyId = "0";// id of the user being replied to
	/**
	 * Page 1 arrives with getData, so scrolling asks for page 2 onward.
	 */
	private int pageNumber = 1;
	/**
	 * True while the input bar ll_huifu is shown and ll_pinglun is hidden. Every handler that
	 * opens or closes the bar flips it together with the two visibilities.
	 */
	private boolean show = false;
	/**
	 * type decides what submit sends: "1" sends a post comment, while null or "0" sends a reply.
	 */
	private String content, type;
	private List<Img> img_List;
	/**
	 * These are filled only by getData's success path and read by the share and commodity clicks,
	 * so they stay null until the post has loaded.
	 */
	private String countryinfoId, commodityId, user_userName, country_name,
			country_flag, guide_id, praise_num;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bibiquandetail);
		// The keyboard starts hidden, and the window resizes when it opens, so the input bar at
		// the bottom stays above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		qid = getIntent().getStringExtra("id");
		sessionId = Util.getSharedPref(BiBiuanDetailtActivity.this, "sessionId");
		bitmapUtils = MyApplication.getInstance().bitmapUtils;
		// The lists are created before initView because initView hands commentList to the first
		// adapter.
		commentList = new ArrayList<Share_cricles_comment>();
		img_List = new ArrayList<Img>();
		String id = Util.getSharedPref(this, "id");
		user = Util.getUser(this, id);// load the current user
		initView();
		// initData runs after initView because its callbacks write into the views that initView
		// looks up.
		initData();
	}

	private void initData() {
		getData();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("\u5206\u4eab\u5708\u8be6\u60c5");
		tv_msg = (TextView) findViewById(R.id.toshare);
		lv_comment = (ListView) findViewById(R.id.comment);
		lv_to_pinglun = (LinearLayout) findViewById(R.id.to_pinglun);
		tv_love = (TextView) findViewById(R.id.tv_love);
		tv_pinglun = (TextView) findViewById(R.id.tv_pinglun);
		findViewById(R.id.root).setOnClickListener(this);
		findViewById(R.id.ll_dz).setOnClickListener(this);
		iv_love = (ImageView) findViewById(R.id.iv_love);
		// The detail layout is inflated with no parent and added below as the list header. This
		// shifts every comment's list position up by one.
		View view_detail_head = getLayoutInflater().inflate(
				R.layout.activity_detail_head, null);

		iv_icon = (ImageView) view_detail_head.findViewById(R.id.head_icon);// user avatar
		g_head = (ImageView) view_detail_head.findViewById(R.id.g_head);
		rl_commodi = (RelativeLayout) view_detail_head
				.findViewById(R.id.rl_commodi);
		rl_commodi.setOnClickListener(this);
		commodityImg = (ImageView) view_detail_head.findViewById(R.id.commodityImg);
		commodityname = (TextView) view_detail_head.findViewById(R.id.commodityname);// commodity name
		price = (TextView) view_detail_head.findViewById(R.id.price);
		c_name = (TextView) view_detail_head.findViewById(R.id.c_name);
		time = (TextView) view_detail_head.findViewById(R.id.time);
		ratingbar = (RatingBar) view_detail_head.findViewById(R.id.ratingbar);
		tv_rate = (TextView) view_detail_head.findViewById(R.id.tv_rate);// score
		finishh_order = (TextView) view_detail_head.findViewById(R.id.finishh_order);
		location_country = (TextView) view_detail_head.findViewById(R.id.location_country);
		pinglun = (TextView) view_detail_head.findViewById(R.id.pinglun);// number of commenters
		g_name = (TextView) view_detail_head.findViewById(R.id.g_name);
		love_num = (TextView) view_detail_head.findViewById(R.id.love_num);
		ll_imgs = (LinearLayout) view_detail_head.findViewById(R.id.LL_imgs);// post images
		ll_guide = (LinearLayout) view_detail_head.findViewById(R.id.ll_guide);
		ll = (LinearLayout) view_detail_head.findViewById(R.id.ll);
		ll_bq = (LinearLayout) view_detail_head.findViewById(R.id.ll_bq);
		tv_tjbq = (TextView) view_detail_head.findViewById(R.id.tjbq);
		ll_love = (LinearLayout) view_detail_head.findViewById(R.id.ll_love);
		ll_users = (LinearLayout) view_detail_head.findViewById(R.id.ll_users);
		ftv = (FlowTextView) view_detail_head.findViewById(R.id.ftv);
		lv_comment.addHeaderView(view_detail_head);
		// The first adapter shows an empty list. getData replaces both the list and the adapter
		// when the post arrives.
		mAdapter = new CommentListAdapter2(commentList);
		lv_comment.setAdapter(mAdapter);
		
		// comment input
		edt_content = (EditText) findViewById(R.id.content);
		ll_huifu = (RelativeLayout) findViewById(R.id.ll_huifu);
		ll_pinglun = (LinearLayout) findViewById(R.id.ll_pinglun);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.ll_share).setOnClickListener(this);
		lv_comment.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (!show) {
					// Position 0 is the header, so tapping it while the bar is closed does
					// nothing.
					if (position != 0) {
						ll_huifu.setVisibility(View.VISIBLE);
						ll_pinglun.setVisibility(View.GONE);
						edt_content.requestFocus();
						Util.showSoft(BiBiuanDetailtActivity.this, edt_content);
						// The header offset is removed here. For example, tapping position 3 picks
						// commentList index 2.
						share_cricles_comment = commentList
								.get(position - 1);
						// The hint is the escaped prefix followed by the tapped commenter's name
						// and a colon.
						edt_content.setHint("\u56de\u590d" + share_cricles_comment.username
								+ ":");
						// replyId keeps this user id after the input bar closes, until the
						// to_pinglun toggle opens the bar for a post comment and sets it back to "0".
						replyId = share_cricles_comment.userId + "";
						show = true;
					}
				} else {
					ll_huifu.setVisibility(View.GONE);
					ll_pinglun.setVisibility(View.VISIBLE);
					Util.hideSoft(BiBiuanDetailtActivity.this, edt_content);
					show = false;
				}
			}
		});
		// Opening the bar this way clears the hint and marks the next submit as a post comment
		// with replyId "0". Closing it sets type to "0", which routes a later submit to
		// sendPinLun.
		lv_to_pinglun.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!show) {
					ll_huifu.setVisibility(View.VISIBLE);
					ll_pinglun.setVisibility(View.GONE);
					edt_content.requestFocus();
					Util.showSoft(BiBiuanDetailtActivity.this, edt_content);
					edt_content.setHint("");
					show = true;
					type = "1";
					replyId = "0";
				} else {
					ll_huifu.setVisibility(View.GONE);
					ll_pinglun.setVisibility(View.VISIBLE);
					Util.hideSoft(BiBiuanDetailtActivity.this, edt_content);
					show = false;
					type = "0";
				}
			}
		});

		// comment list scroll listener
		lv_comment.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:// scrolling stopped
					// getCount includes the header. With a header and 10 comments the count is 11,
					// so the load fires when position 10 is visible. With only the header,
					// position 0 is both the last and the only row, so it fires too.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {// reached the end, load more
						// The page number is advanced before the request. A non-zero status in
						// the reply or a failed request rolls it back, so the same page is asked
						// for again next time.
						pageNumber++;
						getNextPageComments();
					}
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// The unread-message badge is fetched once, while the views are set up.
		Util.getUnreadMessageNum(this, new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject1 = new JSONObject(responseInfo.result);
					String data =jsonObject1.optString("data");
					// A positive count shows the badge, and zero or less hides it; data that is not
					// an integer string leaves the badge as it is.
					int num = Integer.parseInt(data);
					if(num>0){
						tv_msg.setVisibility(View.VISIBLE);
						tv_msg.setText(data);
					}else{
						tv_msg.setVisibility(View.GONE);
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}
			public void onFailure(HttpException arg0, String arg1) {
			}
		});

	}

	// load the post details
	private void getData() {
		RequestParams params = new RequestParams();
		// The detail request carries the session and the post id.
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("id", qid);
		Util.postRequest(params, "/getBiBiQuanDetailById.do",
				new RequestCallBack<String>() {
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// Only status "0" touches the views. Any other status, or a failed
							// request, leaves the header as it was inflated.
							if (json.optString("status").equals("0")) {
								JSONObject data = json.optJSONObject("data");
								JSONObject comments_list = data.optJSONObject("comments_list");
								String hotBrands = data.optString("circle_tags");
								String create_time = data.optString("create_time");
								time.setText(create_time);
								String has_praised = data.optString("has_praised");
								comments_num = data.optString("comments_num");
								String commodityName = data.optString("commodityName");
								String country = data.optString("location_country");
								// The heart icon starts filled only when has_praised is exactly
								// "1".
								if("1".equals(has_praised)){
									iv_love.setImageResource(R.mipmap.love);
								}else{
									iv_love.setImageResource(R.mipmap.zan);
								}
								country_name = data.optString("country_name");
								country_flag = data.optString("country_flag");
								guide_id = data.optString("guide_id");
								countryinfoId = data.optString("countryinfoId");
								commodityId = data.optString("commodityId");
								user_userName = data.optString("user_userName");
								String user_headPhoto = data.optString("user_headPhoto");
								content = data.optString("content");
								
								String guide_realName = data.optString("xingDaoYou");
								String guide_headPhoto = data.optString("guide_headPhoto");
								String price1 = data.optString("price");
								praise_num = data.optString("praise_num");
								String commodityImg1 = data.optString("commodityImg");
								String guide_score = data.optString("guide_score");
								String guide_orderCount = data.optString("guide_orderCount");
								String s_content = content;
								// Every space character is removed before the content is parsed as
								// HTML.
								s_content = s_content.replaceAll(" ", "");
								Spanned html = Html.fromHtml(s_content);
								ftv.setText(html);
								ftv.setTextColor(0xFF343434);
								
								// comments_num is parsed as an int. "3" shows the total label,
								// while "0" hides it.
								if(Integer.parseInt(comments_num)>0){
									pinglun.setText("\u5171"+comments_num+ "\u4eba\u8bc4\u8bba");
									pinglun.setVisibility(View.VISIBLE);
								}else{
									pinglun.setVisibility(View.GONE);
								}
								tv_pinglun.setText(comments_num);
								tv_love.setText(praise_num);
								commodityname.setText(commodityName);
								location_country.setText(country);
								c_name.setText(user_userName);
								g_name.setText(guide_realName);
								price.setText("\uffe5"+price1);
								String contributeUserPhotos = data.optString("praies_user_headPhotoUrls");
								// The liker avatars are shown only for a positive praise_num.
								// praise_num is also stored so the bottom counter can show it.
								if (Integer.parseInt(praise_num) > 0) {
									ll_love.setVisibility(View.VISIBLE);
									love_num.setText("\u5171"+praise_num+"\u5df2\u559c\u6b22");
									if (contributeUserPhotos != null) {
										// Each comma-separated path becomes a 30dp round avatar
										// with a 10dp right gap, loaded from the photo host. For
										// example, "/a.png,/b.png" gives two avatars.
										String[] photoUrls = contributeUserPhotos.split(",");
										// The row is cleared first, so a repeated load does not
										// stack avatars.
										ll_users.removeAllViews();
										for (int i = 0; i < photoUrls.length; i++) {
											CircleImageView circleImageView = new CircleImageView(BiBiuanDetailtActivity.this);
											LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(Util.dip2px(BiBiuanDetailtActivity.this, 30), Util.dip2px(BiBiuanDetailtActivity.this, 30));
											mParams.setMargins(0, 0,Util.dip2px(BiBiuanDetailtActivity.this, 10), 0);
											circleImageView.setLayoutParams(mParams);
											bitmapUtils.display(circleImageView, "http://www.photo-host.example" + photoUrls[i]);
											ll_users.addView(circleImageView);
										}
									}
								} else {
									ll_love.setVisibility(View.GONE);
								}
								bitmapUtils.display(iv_icon, "http://www.photo-host.example"+ user_headPhoto);// user avatar
								// The guide and commodity block appears only when a commodity
								// image path is present.
								if(commodityImg1 == null || commodityImg1.equals("")){
									ll_guide.setVisibility(View.GONE);
								}else{
									ll_guide.setVisibility(View.VISIBLE);
									bitmapUtils.display(commodityImg, "http://www.photo-host.example"+ commodityImg1);// commodity image
									bitmapUtils.display(g_head, "http://www.photo-host.example"+ guide_headPhoto);// guide avatar
									// guide_score drives the stars as a float and is shown as the
									// raw text next to them.
									ratingbar.setRating(Float.parseFloat(guide_score));
									tv_rate.setText(guide_score);
									finishh_order.setText("\u5df2\u5b8c\u6210" + guide_orderCount + "\u5355");
								}
								// load the post's images
								String imgList = data.optString("imgList");
								// img_List is replaced by fastjson's parse of the imgList JSON
								// text, and the click handlers below read this field when they
								// run.
								img_List = JSON.parseArray(imgList, Img.class);
								ll_imgs.removeAllViews();
								// Each post image is a 322dp square with a 10dp top margin,
								// stacked in ll_imgs.
								for (int i = 0; i < img_List.size(); i++) {
									ImageView circleImageView = new ImageView(BiBiuanDetailtActivity.this);
									LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
											Util.dip2px(BiBiuanDetailtActivity.this, 322), Util.dip2px(BiBiuanDetailtActivity.this, 322));
									mParams.setMargins(0, Util.dip2px(BiBiuanDetailtActivity.this, 10), 0, 0);
									circleImageView.setLayoutParams(mParams);
									bitmapUtils.display(circleImageView,"http://www.photo-host.example" + img_List.get(i).img_url);
									circleImageView.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											Intent intent = new Intent(BiBiuanDetailtActivity.this,ShowBigPicActivity.class);
											// The URLs are joined with commas, e.g.
											// "a.jpg,b.jpg,c.jpg". Any image opens the viewer with
											// the whole list, not only the tapped one.
											StringBuffer sb = new StringBuffer();
											for (int j = 0; j < img_List.size(); j++) {
												if (j > 0) {
													sb.append("," + img_List.get(j).img_url);
												} else {
													sb.append(img_List.get(j).img_url);
												}
											}
											intent.putExtra("imgUrls", sb.toString());
											startActivity(intent);
										}
									});
									ll_imgs.addView(circleImageView);
								}
								
								// optString gives "" for a missing key, and the literal "null" is
								// also treated as no tags. In either case the placeholder tv_tjbq
								// is shown instead.
								if (hotBrands != null && !hotBrands.equals("null") && !"".equals(hotBrands)) {
									tv_tjbq.setVisibility(View.GONE);
									ll_bq.removeAllViews();
									// Each comma-separated tag becomes a blue text view with 10dp
									// right padding.
									String[] brandNames = hotBrands.split(",");
									for (int i = 0; i < brandNames.length; i++) {
										TextView textView = new TextView(BiBiuanDetailtActivity.this);
										textView.setText(brandNames[i]);
										textView.setTextColor(0xFF1AA0E5);
										textView.setPadding(0, 0, Util.dip2px(BiBiuanDetailtActivity.this, 10), 0);
										ll_bq.addView(textView);
									}
								} else {
									ll_bq.removeAllViews();
									tv_tjbq.setVisibility(View.VISIBLE);
								}
								
								// The first comment page sits inside comments_list as the JSON
								// text dataList.
								String dataList = comments_list.optString("dataList");
								// An answer without rows leaves an empty list, and the adapter is
								// given this list either way, so later pages and new comments
								// go to the rows it shows.
								commentList = JSON.parseArray(dataList,Share_cricles_comment.class);
								if (commentList == null) {
									commentList = new ArrayList<Share_cricles_comment>();
								}
								mAdapter = new CommentListAdapter2(commentList);
								lv_comment.setAdapter(mAdapter);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					public void onFailure(HttpException arg0, String arg1) {		
					}
				});
	}

	/**
	 * Loads the next page of comments.
	 */
	public void getNextPageComments() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("shareCircleId", qid);
		// The page number is sent as text, using the value already advanced by the scroll
		// listener.
		params.addBodyParameter("pageNumber", pageNumber + "");
		Util.postRequest(params, "/getNextPageComments.do",
				new RequestCallBack<String>() {
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// On status "0" the page's rows are appended at the end.
							if (json.optString("status").equals("0")) {
								JSONObject json2 = json.optJSONObject("data");
								String data = json2.optString("dataList");
								List<Share_cricles_comment> share_cricles_comments2 = JSON.parseArray(data,Share_cricles_comment.class);
								// New rows are added to the end of commentList, the list the
								// adapter shows.
								commentList.addAll(share_cricles_comments2);
								mAdapter.notifyDataSetChanged();
							} else {
								// A non-zero status undoes the scroll listener's increment, so the
								// next scroll to the end asks for the same page again.
								pageNumber--;
								mAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					public void onFailure(HttpException arg0, String arg1) {
						// A failed request rolls the page back in the same way and shows a
						// connection-failure toast.
						pageNumber--;
						Util.getToast(BiBiuanDetailtActivity.this, "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
					}
				});
}

	// click handling
	public void onClick(View v) {
		// BaseActivity gets the click first; the cases below handle this screen's own ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.root:
			// A click on the root closes the input bar only if it is open.
			if (show) {
				show = false;
				Util.hideSoft(BiBiuanDetailtActivity.this, edt_content);
				ll_huifu.setVisibility(View.GONE);
				ll_pinglun.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ll_dz:
			// The same endpoint is called for every tap, so the server decides whether this is a
			// like or an unlike, and the reply carries the new state and count.
			RequestParams params = new RequestParams();
			params.addBodyParameter("sessionId", sessionId);
			params.addBodyParameter("share_cricles_id", qid);
			Util.postRequest(params, "/praiseShareCircle.do",
					new RequestCallBack<String>() {
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								if("0".equals(jsonObject.optString("status"))){
									JSONObject data = jsonObject.optJSONObject("data");
									String praise_num = data.optString("praise_num");
									String praise_status = data.optString("praise_status");
									int status = Integer.parseInt(praise_status);
									// A negative praise_status means the post is now not liked.
									// Zero or more shows the filled heart.
									if(status<0){
										// not liked
										iv_love.setImageResource(R.mipmap.zan);
									}else{
										// liked
										iv_love.setImageResource(R.mipmap.love);
									}
									// The bottom counter and the header label both take the
									// server's count, keeping them equal after each tap.
									tv_love.setText(praise_num);
									love_num.setText("\u5171"+praise_num+"\u5df2\u559c\u6b22");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						public void onFailure(HttpException arg0, String arg1) {
						
						}
					});
			break;
		case R.id.ll_share:
			if (user_userName == null) {
				break;// the post has not arrived
			}
			String s = "\u5e2e\u5fd9\u662f\u4e00\u79cd\u5feb\u4e50@"+user_userName+"\u7684BIBi\u5708\u4e3a\u4f60\u63a8\u8350\u5168\u7403\u597d\u8d27\uff01";
			SpannableString ss = new SpannableString(s);
			// The colour span starts at index 7, the '@' after the seven-character prefix, and
			// runs for as many characters as the user name has.
			ss.setSpan(new ForegroundColorSpan(0xFF009FE8),7,user_userName.length()+7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			CustomShareBoard shareBoard = new CustomShareBoard(BiBiuanDetailtActivity.this,content,
					ss.toString(),"",qid,"4","");
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
			int height = wm.getDefaultDisplay().getHeight();  
			// The share board is centred on the decor view and shifted down by half the display
			// height.
			shareBoard.showAtLocation(this.getWindow().getDecorView(),Gravity.CENTER, 0, height/2);
			break;
		case R.id.submit:
			// The text is trimmed, so input made only of spaces fails the empty check in both
			// senders.
			String comment = edt_content.getText().toString().trim();
			if("1".equals(type)){
				sendPinLun2(qid,comment);// comment on the post
			}else{
				sendPinLun(qid,comment);// reply to a comment
			}
			break;
		case R.id.rl_commodi:
			// The extras come from getData, and "from" is set to "bbq".
			startActivity(new Intent(BiBiuanDetailtActivity.this,AppointmentHelpActivity.class)
			.putExtra("guideid", guide_id).putExtra("countryInfoId", countryinfoId)
			.putExtra("country", country_name).putExtra("flag", country_flag)
			.putExtra("from", "bbq").putExtra("commodityId", commodityId));
			break;
		}
	}
	
	/**
	 * Posts a reply to a comment.
	 * @param share_cricles_id
	 * @param comment
	 */
	private void sendPinLun(final String share_cricles_id, final String comment) {
		// The bar is closed and the progress dialog is shown before the empty check, so the empty
		// path must stop the dialog itself.
		Util.hideSoft(BiBiuanDetailtActivity.this, edt_content);
		ll_huifu.setVisibility(View.GONE);
		ll_pinglun.setVisibility(View.VISIBLE);
		Util.startProgressDialog(BiBiuanDetailtActivity.this, "\u6b63\u5728\u8bc4\u8bba...",
				false);
		String id = Util.getSharedPref(this, "id");
		// The user is read again so the inserted row shows the current name and photo.
		user = Util.getUser(this, id);// load the current user
		if (TextUtils.isEmpty(comment)) {
			Util.stopProgressDialog();
			Util.getToast(BiBiuanDetailtActivity.this, "\u8bf7\u8f93\u5165\u5185\u5bb9");
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("sessionId", sessionId);
			params.addBodyParameter("share_cricles_id", share_cricles_id);
			params.addBodyParameter("comment", comment);
			// replyId is the user id of the last tapped comment, set by the list click.
			params.addBodyParameter("replyId", replyId);// id of the user being replied to
			Util.postRequest(params, "/commentShareCircle.do",
					new RequestCallBack<String>() {
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject json = new JSONObject(responseInfo.result);
									String msg = json.optString("msg");
									if ("0".equals(json.optString("status"))) { // comment posted
										// The row is built locally and put at index 0, so it
										// appears first under the header without a reload.
										Share_cricles_comment cricles_comment = new Share_cricles_comment(
												"0", comment, user.id,
												user.username, user.head_photo,
												replyId,share_cricles_comment.username,
												share_cricles_comment.replier_headPhoto,
												"\u73b0\u5728","0");
										// If there is no list, a new one is made and a new adapter
										// is set. Otherwise the existing adapter is told about the
										// insert.
										if (commentList == null) {
											commentList = new ArrayList<Share_cricles_comment>();
											commentList.add(0, cricles_comment);
											mAdapter = new CommentListAdapter2(commentList);
											lv_comment.setAdapter(mAdapter);
										} else {
											commentList.add(0, cricles_comment);
											mAdapter.notifyDataSetChanged();
										}										
										edt_content.setText("");
									}
								// The dialog is stopped here only after the reply has parsed as
								// JSON.
								Util.stopProgressDialog();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						public void onFailure(HttpException arg0, String arg1) {
							Util.stopProgressDialog();
							Util.getToast(BiBiuanDetailtActivity.this, "\u8bc4\u8bba\u5931\u8d25");
						}
					});
		}
	}
	
	/**
	 * Posts a comment on the share-circle post.
	 * @param share_cricles_id
	 * @param comment
	 */
	private void sendPinLun2(final String share_cricles_id, final String comment) {
		Util.hideSoft(BiBiuanDetailtActivity.this, edt_content);
		ll_huifu.setVisibility(View.GONE);
		ll_pinglun.setVisibility(View.VISIBLE);
		Util.startProgressDialog(BiBiuanDetailtActivity.this, "\u6b63\u5728\u8bc4\u8bba...",false);
		String id = Util.getSharedPref(this, "id");
		user = Util.getUser(this, id);// load the current user
		if (TextUtils.isEmpty(comment)) {
			Util.stopProgressDialog();
			Util.getToast(BiBiuanDetailtActivity.this, "\u8bf7\u8f93\u5165\u5185\u5bb9");
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("sessionId", sessionId);
			params.addBodyParameter("share_cricles_id", share_cricles_id);
			params.addBodyParameter("comment", comment);
			// replyId is "0" here when the toggle opened the bar.
			params.addBodyParameter("replyId", replyId);// id of the user being replied to
			Util.postRequest(params, "/commentShareCircle.do",
					new RequestCallBack<String>() {
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject json = new JSONObject(responseInfo.result);
									String msg = json.optString("msg");
									if ("0".equals(json.optString("status"))) { // comment posted
										// The replier fields are left blank because this comment
										// answers the post, not another comment.
										Share_cricles_comment cricles_comment = new Share_cricles_comment(
												"0", comment, user.id,
												user.username, user.head_photo,
												replyId,"","","\u73b0\u5728","0");
										if (commentList == null) {
											commentList = new ArrayList<Share_cricles_comment>();
											commentList.add(0, cricles_comment);
											mAdapter = new CommentListAdapter2(commentList);
											lv_comment.setAdapter(mAdapter);
											// With no list yet, the counter is set to "1" and
											// comments_num is left unchanged.
											tv_pinglun.setText("1");
										} else {
											commentList.add(0, cricles_comment);
											// comments_num is increased by one and shown, e.g. "5"
											// becomes 6, so repeated posts keep counting up.
											int i = Integer.parseInt(comments_num)+1;
											comments_num = i + "";
											tv_pinglun.setText(i+"");
											mAdapter.notifyDataSetChanged();
										}										
										edt_content.setText("");
									}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The dialog is stopped after the try block, so it closes whether or
							// not the reply parsed.
							Util.stopProgressDialog();
						}
						public void onFailure(HttpException arg0, String arg1) {
							Util.stopProgressDialog();
							Util.getToast(BiBiuanDetailtActivity.this, "\u8bc4\u8bba\u5931\u8d25");
						}
					});
		}
	}

}

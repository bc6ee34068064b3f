/*
 * Shows one live zone's detail screen, chosen by the intent extra "lid": the guide, prices,
 * photos, the users who praised it, a sale countdown and a paged comment list. onCreate sets up a
 * countdown Handler, then initView wires the views, then initData sends the countdown and detail
 * requests at the same time. getData fills the header views and builds playquan, which the share,
 * buy and guide clicks need. Later comment pages come in on scroll. The comment input is driven by
 * the shared flag show, the two reply ids and the visibility of ll_huifu against rl. sendPinLun
 * posts a comment and puts it at the top of the list without reloading.
 */
package com.talsanex.user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.adapter.CommentListAdapter3;
import com.talsanex.user.bean.Img;
import com.talsanex.user.bean.PlayQuan;
import com.talsanex.user.bean.Share_cricles_comment;
import com.talsanex.user.bean.User;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.CustomShareBoard;
import com.talsanex.user.view.flowtextview.FlowTextView;
import com.talsanex.user.webview.MyWebActivity;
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
 * 直播详情页面
 */
public class PlayDetailtActivity extends BaseActivity {
    /**
     * Live zone id from the intent; each endpoint gets it under its own key: "lzid", "id",
     * "liveZoneId" or "liveZone_id".
     */
    private String lid;
    private BitmapUtils bitmapUtils;
    /**
     * Backing list of the comment adapter. getData replaces it, and it can become null when the
     * server sends no comments; the other writers check for null first.
     */
    private List<Share_cricles_comment> commentList;
    private TextView love_num,fjsm,location,finishh_order, tv_stock, tv_beforeDiscountPrice, tv_afterDiscountPrice, fensi, by, hs, commentcount, praisecount, more, g_name, tobuy,time,tv_rate;
    private ImageView head_icon, tv_national_flag,iv_love,hxb;
    private FlowTextView ftv;
    private GridView gv_photo;
    private List<Img> img_List;
    private String sessionId;
    String imgUrls;
    private RatingBar ratingbar;
    private ImageView  zan;
    private LinearLayout listView, ll_love, ll_pinglun, ll_share, ll_users,topinglun;
    private ListView lv_comment;
    /**
     * Holds a reference to commentList, so in-place additions need notifyDataSetChanged, while a
     * replaced list needs a new adapter.
     */
    private CommentListAdapter3 mAdapter;
    /**
     * Comment page most recently asked for. Page 1 comes inside the detail response, so the first
     * scroll request sends 2; failed or empty requests step it back.
     */
    private int pageNumber = 1;
    private Share_cricles_comment share_cricles_comment;
    private User user;
    /**
     * User id and name of the comment being answered; they only go into the locally built comment
     * in sendPinLun, not into the request.
     */
    private String replyid = "0", replyName;
    private EditText edt_content;
    private RelativeLayout ll_huifu,rl;
    /**
     * Sent as "replyId" with a new comment; "0" marks a plain comment, not a reply.
     */
    private String replyId = "0";//获取对方的id
    /**
     * True while one of this screen's toggles has opened the keyboard; the next tap on the same
     * toggles closes it rather than reopening.
     */
    private boolean show = false;
    /**
     * Built only after a detail response parses in full; carries the guide id and description that
     * the click handlers use.
     */
    private PlayQuan playquan;
    private String left_time;
    /**
     * Remaining sale time in seconds, taken down by one on each countdown tick.
     */
    private long miao;
    private TextView tv_msg;
    /**
     * Order matters: the Handler must exist before getLeftTime's callback posts to it, and
     * initView must run before initData because the callbacks write to the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playdetail);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the reply bar stays above
        // it; STATE_HIDDEN keeps the keyboard closed on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        lid = getIntent().getStringExtra("lid");
        sessionId = Util.getSharedPref(this, "sessionId");
        bitmapUtils = MyApplication.getInstance().bitmapUtils;
        commentList = new ArrayList<>();
        img_List = new ArrayList<>();
        // Built on the main thread, so handleMessage runs on the UI thread where it changes views.
        // Message 1 is one countdown tick: with miao = 3, a tick shows dateDiff(2) and posts
        // itself again; the tick that finds 0 stops the chain.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // Once time has run out the buy button turns grey and unclickable, and no
                        // further tick is posted, so the loop ends here.
                        if (miao <= 0) {
                            time.setText("已结束");
                            time.setTextColor(0xffacacac);
                            tobuy.setBackgroundColor(0xfff2f2f2);
                            tobuy.setClickable(false);
                        } else {
                            miao--;
                            time.setText(Util.dateDiff(miao));
                            time.setTextColor(0xffff0000);
                            tobuy.setBackgroundColor(0xff1a9bfc);
                            tobuy.setClickable(true);
                            handler.sendEmptyMessageDelayed(1, 1000);
                        }
                        break;
                }
            }
        };
        // The logged-in user is looked up by the stored id; sendPinLun reads its id, name and
        // photo to draw a new comment.
        String id = Util.getSharedPref(this, "id");
        user = Util.getUser(this, id);
        initView();
        initData();
    }
    public Handler handler;
    /**
     * Asks the server for the seconds left on this zone and, on status "0", shows the value and
     * starts the tick chain; a failed request leaves the time view as laid out.
     */
    private void getLeftTime(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("lzid", lid);
        Util.postRequest(params, "/getLiveZoneByIdForLeft_time.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if ("0".equals(object.optString("status"))) {
                        String time = object.optString("data");
                        // Draws the starting value at once, since the first tick only comes a
                        // second later.
                        setTime(time);
                        // The server must send the remaining seconds as an integer string; any
                        // other value, an empty one included, ends here in the catch below.
                        miao = Integer.parseInt(time);
                        // Only this first tick is posted from outside; each later one is posted by
                        // handleMessage itself.
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {

            }
        });
    }

    /**
     * Both requests go out at once and may return in either order; each writes to its own views.
     */
    private void initData() {
        getLeftTime();
        getData();
    }
    /**
     * Parses the seconds string; a non-number throws NumberFormatException back to the caller. It
     * only sets the text and colour; the buy button is left to the ticks.
     */
    public void setTime(String time2) {
        if (time2 != null) {
            int left_time = Integer.parseInt(time2);
            if(left_time <= 0 ){
                time.setText("已结束");
                time.setTextColor(0xffacacac);
            }else{
                time.setText(Util.dateDiff(Integer.parseInt(time2)));
            }
        }
    }
    /**
     * Looks up the views, puts the detail header on top of the comment list and registers this
     * activity as the click listener for the header and bottom bar controls.
     */
    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("直播详情");
        tv_msg = (TextView) findViewById(R.id.toshare);
        lv_comment = (ListView) findViewById(R.id.comment);
        findViewById(R.id.contact_guide).setOnClickListener(this);//联系导游
        tobuy = (TextView) findViewById(R.id.tobuy);
        tobuy.setOnClickListener(this);
        // Inflated without a parent and then added as a list header, so list position 0 is this
        // view and a comment at position p is commentList.get(p - 1).
        View view_detail_head = getLayoutInflater().inflate(R.layout.activity_playdetail_head, null);
        view_detail_head.findViewById(R.id.toguide).setOnClickListener(this);
        view_detail_head.findViewById(R.id.root).setOnClickListener(this);
        view_detail_head.findViewById(R.id.ll_dz).setOnClickListener(this);
        iv_love = (ImageView) view_detail_head.findViewById(R.id.iv_love);
        g_name = (TextView) view_detail_head.findViewById(R.id.g_name);
        head_icon = (ImageView) view_detail_head.findViewById(R.id.g_head);
        hxb = (ImageView) view_detail_head.findViewById(R.id.hxb);
        zan = (ImageView) view_detail_head.findViewById(R.id.zan);
        time = (TextView) view_detail_head.findViewById(R.id.time);

        tv_rate = (TextView) view_detail_head.findViewById(R.id.tv_rate);
        love_num = (TextView) view_detail_head.findViewById(R.id.love_num);
        fensi = (TextView) view_detail_head.findViewById(R.id.fensi);
        location = (TextView) view_detail_head.findViewById(R.id.location);
        fjsm = (TextView) view_detail_head.findViewById(R.id.fjsm);

        ratingbar = (RatingBar) view_detail_head.findViewById(R.id.ratingbar);
        finishh_order = (TextView) view_detail_head.findViewById(R.id.finishh_order);
        ftv = (FlowTextView) view_detail_head.findViewById(R.id.ftv);
        tv_national_flag = (ImageView) view_detail_head.findViewById(R.id.national_flag);
        tv_stock = (TextView) view_detail_head.findViewById(R.id.stock);
        tv_beforeDiscountPrice = (TextView) view_detail_head.findViewById(R.id.beforeDiscountPrice);
        tv_afterDiscountPrice = (TextView) view_detail_head.findViewById(R.id.afterDiscountPrice);
        commentcount = (TextView) view_detail_head.findViewById(R.id.pinglun);
        praisecount = (TextView) view_detail_head.findViewById(R.id.love);
        more = (TextView) view_detail_head.findViewById(R.id.more);
        by = (TextView) view_detail_head.findViewById(R.id.by);
        hs = (TextView) view_detail_head.findViewById(R.id.hs);
        topinglun = (LinearLayout) view_detail_head.findViewById(R.id.topinglun);
        topinglun.setOnClickListener(this);
        gv_photo = (GridView) view_detail_head.findViewById(R.id.gv);
        // The header is added before setAdapter, which platform versions before KitKat require.
        lv_comment.addHeaderView(view_detail_head);
        // Starts with an adapter over the empty list, so scroll paging and notify calls have one
        // before getData returns.
        mAdapter = new CommentListAdapter3(commentList);
        lv_comment.setAdapter(mAdapter);
        edt_content = (EditText) findViewById(R.id.content);
        ll_huifu = (RelativeLayout) findViewById(R.id.ll_huifu);
        ll_pinglun = (LinearLayout) findViewById(R.id.ll_pinglun);
        ll_love = (LinearLayout) findViewById(R.id.ll_love);
        ll_users = (LinearLayout) findViewById(R.id.ll_users);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_share.setOnClickListener(this);
        rl = (RelativeLayout) findViewById(R.id.ll_ym);
        findViewById(R.id.submit).setOnClickListener(this);
        lv_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view, which is not a comment.
                if (position < 1) {
                    return;
                }
                // When the input is already open, a tap only hides the keyboard and keeps the
                // comment replied to. ll_huifu stays visible and rl stays hidden; only a tap on
                // R.id.root restores both.
                if (show) {
                    show = false;
                    Util.hideSoft(PlayDetailtActivity.this, edt_content);
                } else {
                    share_cricles_comment = commentList.get(position - 1);//因为有head，所以要-1
                    replyid = share_cricles_comment.userId;
                    replyName = share_cricles_comment.username;
                    ll_huifu.setVisibility(View.VISIBLE);
                    rl.setVisibility(View.GONE);//底部隐藏
                    edt_content.requestFocus();
                    edt_content.setHint("回复" + share_cricles_comment.username);
                    Util.showSoft(PlayDetailtActivity.this, edt_content);
                    // replyId keeps this comment's user id until another comment is tapped or
                    // the comment button or 联系导游 opens a plain comment.
                    replyId = share_cricles_comment.userId + "";
                    show = true;
                }

            }
        });
        // Loads the next page when scrolling stops with the last row in view. getCount includes
        // the header, so with no comments the count is 1 and the header alone at position 0
        // triggers a request.
        lv_comment.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            // Raised before the request; both callbacks step it back when nothing
                            // is added.
                            pageNumber++;
                            getNextPageComments();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });
        // Fetches the unread message count for the badge; a value that is not a number ends in the
        // catch and the badge keeps its layout state.
        Util.getUnreadMessageNum(this, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    String data = object.optString("data");
                    // For "3" the badge shows 3; "0" or a negative value hides it.
                    if (Integer.parseInt(data) > 0) {
                        tv_msg.setVisibility(View.VISIBLE);
                        tv_msg.setText(data);
                    } else {
                        tv_msg.setVisibility(View.GONE);
                    }

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String msg) {

            }
        });
    }

    /**
     * Loads the zone detail and fills every header view from the "data" object; a status other
     * than "0" changes nothing.
     */
    private void getData() {

        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("id", lid);
        Util.postRequest(params, "/userGetLiveZoneDetail.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    if (json.optString("status").equals("0")) {
                        JSONObject data = json.optJSONObject("data");
                        String comments_list = data.optString("comments");
                        imgUrls = data.optString("imgUrls");
                        String commentCount = data.optString("commentCount");
                        data.optString("praiserUserNames");
                        final String praiserHeadPhotos = data.optString("praiserHeadPhotos");
                        data.optString("praies_user_headPhotoUrls");
                        String is_friend = data.optString("is_friend");
                        String remark = data.optString("remark");
                        String fans_number = data.optString("fans_number");
                        String country_name = data.optString("country_name");
                        String continent_name = data.optString("continent_name");
                        String id = data.optString("id");
                        String stock = data.optString("stock");
                        String describe = data.optString("describe");
                        String isExpressFeeIncluded = data.optString("isExpressFeeIncluded");
                        String order_number = data.optString("order_number");
                        String afterDiscountPrice = data.optString("afterDiscountPrice");
                        String praiseCount = data.optString("praiseCount");
                        String isTaxIncluded = data.optString("isTaxIncluded");
                        String national_flag = data.optString("national_flag");
                        String beforeDiscountPrice = data.optString("beforeDiscountPrice");
                        String guide_realName = data.optString("xingDaoYou");//导游名字
                        String isFreeHelp = data.optString("isFreeHelp");
                        String guideId = data.optString("guideId");
                        String has_praised = data.optString("has_praised");
                        String guide_score = data.optString("guide_score");
                        String guide_headPhoto = data.optString("guide_headPhoto");
                        String xingDaoYou = data.optString("xingDaoYou");
                        String commodityId = data.optString("commodityId");
                        Spanned sp = Html.fromHtml(describe.replaceAll(" ", ""));
                        ftv.setText(sp);
                        ftv.setTextColor(0xff343434);
                        // Server image paths are relative and get a fixed host prefix before
                        // loading.
                        bitmapUtils.display(head_icon, "http://www.shopapp.example" + guide_headPhoto);
                        g_name.setText(guide_realName);
                        commentcount.setText(commentCount);
                        MyApplication.bitmapUtils.display(tv_national_flag, "http://www.shopapp.example" + national_flag);
                        location.setText("当前位置：" + continent_name + "," + country_name);
                        if ("1".equals(isExpressFeeIncluded)) {
                            by.setVisibility(View.VISIBLE);
                        } else {
                            by.setVisibility(View.GONE);
                        }
                        if ("1".equals(isTaxIncluded)) {
                            hs.setVisibility(View.VISIBLE);
                        } else {
                            hs.setVisibility(View.GONE);
                        }
                        if(remark != null){
                            fjsm.setVisibility(View.VISIBLE);
                            fjsm.setText("附加说明："+remark);
                        }else{
                            fjsm.setVisibility(View.GONE);
                        }
                        if ("1".equals(isFreeHelp)) {
                            hxb.setVisibility(View.VISIBLE);
                        } else {
                            hxb.setVisibility(View.GONE);
                        }
                        praisecount.setText(praiseCount);
                        fensi.setText("粉丝：" + fans_number);
                        finishh_order.setText("已完成" + order_number + "单");
                        // guide_score must parse as a float; an empty score ends here in the
                        // catch below.
                        ratingbar.setRating(Float.parseFloat(guide_score));
                        tv_rate.setText(guide_score);
                        tv_stock.setText("商品库存：" + stock + "件");
                        tv_beforeDiscountPrice.setText("￥" + beforeDiscountPrice);

                        tv_beforeDiscountPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        tv_afterDiscountPrice.setText("￥" + afterDiscountPrice);
                        if ("1".equals(has_praised)) {
                            iv_love.setImageResource(R.mipmap.love);

                        } else {
                            iv_love.setImageResource(R.mipmap.zan);
                        }

                        //添加图片
                        final String[] simgs = imgUrls.split(",");
                        gv_photo.setAdapter(new BaseAdapter() {

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // Each call makes a new ImageView without reusing convertView,
                                // sized 100dp square; at density 2.0 that is 200 by 200 pixels.
                                ImageView photo = new ImageView(PlayDetailtActivity.this);
                                photo.setLayoutParams(new AbsListView.LayoutParams((int) (getResources().getDisplayMetrics().density * 100), (int) (getResources().getDisplayMetrics().density * 100)));
                                photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                bitmapUtils.display(photo, "http://www.shopapp.example" + simgs[position]);
                                return photo;
                            }

                            @Override
                            public long getItemId(int position) {
                                return 0;
                            }

                            @Override
                            public Object getItem(int position) {
                                return null;
                            }

                            @Override
                            public int getCount() {
                                return simgs.length;
                            }
                        });
                        // The full comma list and the tapped index go to the large-picture screen,
                        // which pages through them from that position.
                        gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Util.hideSoft(parent.getContext(), gv_photo);
                                Intent intent = new Intent(PlayDetailtActivity.this, ShowBigPicActivity.class);
                                intent.putExtra("imgUrls", imgUrls);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }
                        });
                        if (praiserHeadPhotos != null) {//有赞的
                            final String[] imgs = praiserHeadPhotos.split(",");
                            // praiseCount must parse as an integer; a value of 0 or less hides the
                            // whole praise row.
                            if (Integer.parseInt(praiseCount) > 0) {//有赞的才显示
                                ll_love.setVisibility(View.VISIBLE);
                                // The total shown here counts the avatar paths, not praiseCount;
                                // after a praise toggle, ll_dz writes the server's number in its
                                // place.
                                love_num.setText("共" + imgs.length + "已喜欢");
                                if (praiserHeadPhotos != null) {
                                    String[] headPhotos = praiserHeadPhotos.split(",");
                                    // Cleared first, so a second load does not add the same
                                    // avatars twice.
                                    ll_users.removeAllViews();
                                    for (int i = 0; i < headPhotos.length; i++) {
                                        CircleImageView circleImageView = new CircleImageView(PlayDetailtActivity.this);
                                        // Each avatar is a 30dp circle with a 10dp gap on its
                                        // right.
                                        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(Util.dip2px(PlayDetailtActivity.this, 30), Util.dip2px(PlayDetailtActivity.this, 30));
                                        mParams.setMargins(0, 0, Util.dip2px(PlayDetailtActivity.this, 10), 0);
                                        circleImageView.setLayoutParams(mParams);
                                        bitmapUtils.display(circleImageView, "http://www.shopapp.example" + headPhotos[i]);
                                        ll_users.addView(circleImageView);
                                    }

                                }
                            } else {
                                ll_love.setVisibility(View.GONE);
                            }
                        }
                        // This replaces the field with a new list, null when the zone has no
                        // comments. The adapter is rebuilt below over any list it gets, an empty
                        // one included, so that later pages and new comments show.
                        commentList = JSON.parseArray(comments_list, Share_cricles_comment.class);
                        // playquan stays null until this succeeds. The share, buy and guide click
                        // handlers do nothing until then.
                        playquan = new PlayQuan(id,national_flag,describe,imgUrls,isFreeHelp,stock,remark,isExpressFeeIncluded,isTaxIncluded,beforeDiscountPrice,afterDiscountPrice,praiseCount,
                                commentCount,commodityId,praiserHeadPhotos,is_friend,left_time,guide_headPhoto,guide_realName,guide_score,fans_number,order_number,continent_name,country_name,
                                has_praised,guideId,xingDaoYou,commentList);
                        // For a null comment list, the adapter set up in initView stays in place.
                        if (commentList != null) {
                            mAdapter = new CommentListAdapter3(commentList);
                            lv_comment.setAdapter(mAdapter);
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String msg) {

            }
        });
    }

    /**
     * Fetches comment page pageNumber and adds it to the end of the current list.
     */
    public void getNextPageComments() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("liveZoneId", lid);
        params.addBodyParameter("pageNumber", pageNumber + "");
        Util.postRequest(params, "/getCommentsPageFinder.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    if (json.optString("status").equals("0")) {
                        String data = json.optJSONObject("data").optString("dataList");
                        List<Share_cricles_comment> share_cricles_comments2 = JSON.parseArray(data, Share_cricles_comment.class);
                        // New comments go on the end of the list, after the ones already shown;
                        // with none shown yet, they become the list.
                        if (commentList == null) {
                            commentList = share_cricles_comments2;
                            mAdapter = new CommentListAdapter3(commentList);
                            lv_comment.setAdapter(mAdapter);
                        } else {
                            commentList.addAll(share_cricles_comments2);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {//无数据
                        // Any status other than "0" counts as no more data; stepping back means
                        // the next scroll to the bottom asks for the same page again.
                        pageNumber--;
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // The page number is stepped back, so retrying by scrolling asks for the same
                // page.
                pageNumber--;
                Util.getToast(PlayDetailtActivity.this, "连接服务器失败");
            }
        });
    }

    @Override
    public void back(View v) {
        finish();
    }

    /**
     * The base class handles its own clicks first; the cases below only cover this screen's ids.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // A tap on the header closes the input, brings back the bottom bar and clears the show
            // flag; it does nothing when the input is already closed.
            case R.id.root:
                if (show) {
                    show = false;
                    ll_huifu.setVisibility(View.GONE);
                    rl.setVisibility(View.VISIBLE);
                    Util.hideSoft(this, edt_content);
                }
                break;
            // Toggles this user's praise on the server and shows the returned state and count
            // rather than guessing locally.
            case R.id.ll_dz:

                RequestParams params = new RequestParams();
                params.addBodyParameter("sessionId", sessionId);
                params.addBodyParameter("id", lid);
                Util.postRequest(params, "/praiseLiveZone.do", new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String status = jsonObject.optString("status");
                            if ("0".equals(status)) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                String praise_num = data.optString("praise_num");
                                int status2 = Integer.parseInt(data.optString("praise_status"));
                                // A negative praise_status means the praise was removed and shows
                                // the plain icon; zero or more shows the filled one.
                                if (status2 < 0) {
                                    iv_love.setImageResource(R.mipmap.zan);
                                } else {
                                    iv_love.setImageResource(R.mipmap.love);
                                }
                                praisecount.setText(praise_num);
                                love_num.setText("共" + praise_num + "已喜欢");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {

                    }
                });

                break;
            case R.id.ll_share:
                // Share, buy and guide do nothing until getData has built playquan.
                if (playquan == null) {
                    break;
                }
            	String shareText = "帮忙是一种快乐@"+playquan.guide_realName+"的BIBi圈为你推荐全球好货！";
                SpannableString spannableString = new SpannableString(shareText);
                ForegroundColorSpan fcs = new ForegroundColorSpan(0xff009fe8);
                spannableString.setSpan(fcs, 7, 7 + playquan.guide_realName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                CustomShareBoard shareBoard = new CustomShareBoard(this,playquan.describe, spannableString.toString(), "",playquan.id,"3","");
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                // Screen height in pixels; the board is shown centred and pushed down by half of
                // it.
                int height = wm.getDefaultDisplay().getHeight();
                shareBoard.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, height / 2);
                break;
            case R.id.submit:
                // Leading and trailing spaces are trimmed, so a blank entry counts as empty in
                // sendPinLun.
                String comment = edt_content.getText().toString().trim();
                sendPinLun(comment);
                break;
            // Opens the input for a plain comment by setting both reply ids back to "0"; a second
            // tap while open only hides the keyboard and leaves the bar up.
            case R.id.contact_guide:
                if (show) {
                    show = false;
                    Util.hideSoft(this, edt_content);
                } else {
                    replyId = replyid = "0";
                    ll_huifu.setVisibility(View.VISIBLE);
                    rl.setVisibility(View.GONE);
                    edt_content.requestFocus();
                    Util.showSoft(this, edt_content);
                    show = true;
                }
                break;

            case R.id.tobuy:
                if (playquan == null) {
                    break;
                }
                // The whole playquan object goes as the "bibiquan" extra, which the putExtra
                // overload needs to be Serializable or Parcelable.
                startActivity(new Intent(this, PlaySelectedNumActivity.class).putExtra("bibiquan", playquan));
                break;
            case R.id.toguide:
                if (playquan == null) {
                    break;
                }
                // The guide id goes as a string extra, made from playquan.guideId by string
                // concatenation.
                startActivity(new Intent(this, GuideDetailActivity.class).putExtra("guideId", "" + playquan.guideId));
                break;
            // Same toggle as contact_guide: opens a plain comment, or hides the keyboard when the
            // input is already open.
            case R.id.topinglun:
                if (show) {
                    show = false;
                    Util.hideSoft(this, edt_content);
                } else {
                    replyId = replyid = "0";
                    ll_huifu.setVisibility(View.VISIBLE);
                    rl.setVisibility(View.GONE);
                    edt_content.requestFocus();
                    Util.showSoft(this, edt_content);
                    show = true;
                }
                break;
        }
    }
    //下单
    public void toBuy(final Context context, final String zbid) {
        String sessionId = Util.getSharedPref(context, "sessionId");
        RequestParams params = new RequestParams();
        params.addBodyParameter("liveZoneId", zbid);
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("orderType", "3");
        Util.postRequest(params, "/generate_order.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if ("0".equals(object.optString("status"))) {
                        String orderMainNo = object.optString("data");//每份订单的唯一标志

                        startActivity(new Intent(context, MyWebActivity.class).putExtra("tag", "5").putExtra("orderMainNo", orderMainNo));
                    }
                    Util.getToast(context, object.optString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {

            }
        });
    }

    //评论
    private void sendPinLun(final String comment) {
        Util.startProgressDialog(this, "正在评论...", false);
        if (TextUtils.isEmpty(comment)) {
            Util.getToast(this, "请输入内容");
            Util.stopProgressDialog();
        } else {
            Util.hideSoft(this, edt_content);
            // The input closes and the bottom bar comes back before the request finishes, whether
            // or not it succeeds.
            ll_huifu.setVisibility(View.GONE);
            rl.setVisibility(View.VISIBLE);
            RequestParams params = new RequestParams();
            params.addBodyParameter("sessionId", sessionId);
            params.addBodyParameter("liveZone_id", lid);
            params.addBodyParameter("comment", comment);
            // "0" posts a plain comment; otherwise it is the id of the commenter chosen in the
            // list.
            params.addBodyParameter("replyId", replyId);
            Util.postRequest(params, "/addLiveZoneComment.do", new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        json.optString("msg");
                        if ("0".equals(json.optString("status"))) {
                            // The new comment is built locally from the logged-in user and the
                            // reply fields, with the time text "现在", and put at index 0 so it
                            // shows at the top without a reload.
                            Share_cricles_comment cricles_comment = new Share_cricles_comment("0", comment, user.id, user.username, user.head_photo, replyid, replyName, "", "现在","0");
                            if (commentList == null) {//在添加评论时，没有当面的评论数据
                                commentList = new ArrayList<>();
                                commentList.add(0, cricles_comment);
                                mAdapter = new CommentListAdapter3(commentList);
                                lv_comment.setAdapter(mAdapter);
                            } else {
                                commentList.add(0, cricles_comment);
                                mAdapter.notifyDataSetChanged();
                            }
                            // The text is only cleared on success, so after a failed post the
                            // typed comment stays in the field.
                            edt_content.setText("");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Util.stopProgressDialog();
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    Util.stopProgressDialog();
                }
            });
        }
    }
}

/*
 * Shows one guide's profile with two lists below it: the guide's trips and a paged feed loaded in
 * pages. onCreate reads ids from the intent and shared preferences, binds the views, then fires
 * both requests. The detail response is stored in the guide, isgz and xingcheng_list fields, and
 * message 1 to the handler then fills the header and the trip list. The feed uses pageNumber,
 * which a footer pull raises and a header pull resets to 1, while getZb decides from pageNumber
 * and mAdapter whether to rebuild or append. A radio group switches which list is visible, and
 * tapping the follow icon posts a request that flips isgz and the icon.
 */
package com.talsanex.user.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.activity.my.FullImgActivity;
import com.talsanex.user.adapter.GuidePlayAdapter;
import com.talsanex.user.adapter.XingChengListAdapter;
import com.talsanex.user.bean.Guide;
import com.talsanex.user.bean.PlayQuan;
import com.talsanex.user.bean.User;
import com.talsanex.user.bean.XingCheng;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.PullToRefreshView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导游详情
 */
public class GuideDetailActivity extends BaseActivity {

    private TextView tv_rate,finish_order,g_name,g_id;

    private ImageView iv_gz,iv_head;
    private RadioGroup radioBtn_group;

    private List<PlayQuan> playQuanList;
    private List<XingCheng> xingcheng_list;
    private RelativeLayout rl;

    private RatingBar ratingbar;
    private BitmapUtils bitmapUtils;
    /**
     * Starts as the is_friend value from the detail response and is flipped by Gz on each
     * successful request, so 1 and 0 pick the guide_gz and guide_ugz icons.
     */
    private int isgz;
    private Guide guide;
    private TextView rg_xc,rg_zb;
    private PullToRefreshView refreshView;
    private User user;
    private String url;
    private ListView lv_xc,lv_zb;
    private String continentId,guideId,countryInfoId,flag,sessionId;
    /**
     * One-based page number sent with the feed request; getFooter raises it, getHeader resets it
     * to 1, and getZb lowers it again when a later page is empty or fails.
     */
    private int pageNumber = 1;
    /**
     * Stays null until the first feed response arrives, and while it is null getZb takes the
     * rebuild branch even for later pages.
     */
    private GuidePlayAdapter mAdapter;
    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * handleMessage runs on that thread and may update views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // guide stays null when the response carried no guide string, and the header
                    // then keeps its layout defaults.
                    if (guide != null) {
                        bitmapUtils.display(iv_head, "http://www.guideapp.example" + guide.getHead_photo());
                        bitmapUtils.display(rl, "http://www.guideapp.example" + guide.getBackgroundImage());
                        // Any is_friend value other than 0 or 1 leaves the icon as the layout set
                        // it.
                        if (guide.getIs_friend() == 0) {
                            iv_gz.setImageResource(R.mipmap.guide_ugz);
                        } else if (1 == guide.getIs_friend()) {
                            iv_gz.setImageResource(R.mipmap.guide_gz);
                        }

                        g_name.setText(guide.getXingDaoYou());
                        // Only an empty id hides the label; any other value is shown as, for
                        // example, "ID:" followed by 1024.
                        if ("".equals(guide.getUserDefinedId())){
                            g_id.setVisibility(View.GONE);
                        }else {
                            g_id.setVisibility(View.VISIBLE);
                            g_id.setText("ID:"+guide.getUserDefinedId());
                        }

                        // The same score drives both the bar and the text, so 4.5 shows as the
                        // text "4.5".
                        ratingbar.setRating(guide.getEvaluate_score());
                        // A score count of 12 reads "已完成12单".
                        finish_order.setText("已完成" + guide.getScoreCount() + "单");
                        tv_rate.setText("" + guide.getEvaluate_score());
                    }

                    // An adapter is built only when there are trips, so an empty result leaves
                    // lv_xc without one.
                    if (xingcheng_list.size() > 0) {
                        XingChengListAdapter adapter = new XingChengListAdapter(xingcheng_list);
                        lv_xc.setAdapter(adapter);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidedetail);
        // Read once here and sent with both list requests; Gz reads the preference again on each
        // tap.
        sessionId= Util.getSharedPref(GuideDetailActivity.this,"sessionId");
        Intent intent = getIntent();
        guideId = intent.getStringExtra("guideId");
        countryInfoId = intent.getStringExtra("countryInfoId");
        continentId = intent.getStringExtra("continentId");
        flag = intent.getStringExtra("flag");
        // Both lists exist before any request so the handler and getZb never meet null; getXc
        // later replaces xingcheng_list with the parsed list.
        xingcheng_list = new ArrayList<>();
        playQuanList = new ArrayList<>();
        bitmapUtils = MyApplication.getInstance().bitmapUtils;
        url = Util.getSharedPref(this,"background");
        String id = Util.getSharedPref(this, "id");
        user = Util.getUser(this,id);
        // Views must be bound before the requests start, because the callbacks use lv_xc, lv_zb
        // and refreshView.
        initView();
        initData();
        getDh();
    }

    private void initData() {

        getXc();
        getZb();
    }

    private void getDh(){
        // When the value stored under "bb" reads false, FullImgActivity opens with tag "2" and
        // true is written back, so it appears only once.
        boolean bb = Util.getSharedPrefBoolean(GuideDetailActivity.this, "bb");
        if (bb==false){
            startActivity(new Intent(GuideDetailActivity.this, FullImgActivity.class).putExtra("tag", "2"));
            bb = true;
            Util.putSharedPref(GuideDetailActivity.this, "bb", bb);
        }
    }

    /**
     * 行程
     */
    private void getXc() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("guideId", guideId);
        Util.postRequest(params, "/getGuideDetail.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String status = jsonObject.optString("status");
                    // Only status "0" is handled; any other status leaves the screen unfilled.
                    if("0".equals(status)){
                        JSONObject  data = jsonObject.optJSONObject("data");
                        String guide1 = data.optString("guide");
                        // optString returns an empty string for a missing key, so that case is
                        // caught here.
                        if (guide1 != null && !"".equals(guide1)) {
                            guide = JSON.parseObject(guide1, Guide.class);
                            // Seeds the follow state from the server, so the first tap toggles
                            // from the real value.
                            isgz=guide.getIs_friend();
                        }
                        String list = data.optString("list");
                        if (list != null && !"".equals(list)) {
                            // The whole list is replaced; clicks on lv_xc index into it by
                            // position.
                            xingcheng_list = JSON.parseArray(list, XingCheng.class);
                        }
                        // Sent even when both parts are empty; the handler checks each part
                        // itself.
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * 直播
     */
    private void getZb() {
        RequestParams params=new RequestParams();
        params.addBodyParameter("sessionId",sessionId);
        params.addBodyParameter("guideId",guideId);
        params.addBodyParameter("pageNumber", "" + pageNumber);
        Util.postRequest(params, "/getGuideLiveZonePageFinder.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json  =new JSONObject(responseInfo.result);
                    if(json.optString("status").equals("0")){
                        // Page entries sit under data.dataList as a JSON array string.
                        String data = json.optJSONObject("data").optString("dataList");
                        // Page 1, or a later one while page 1 has failed, replaces the whole list
                        // with a new adapter; later pages append to the same list and only notify
                        // the existing adapter.
                        if (pageNumber==1 || mAdapter == null){
                            // Clearing and refilling keeps the same list object that the adapter
                            // wraps.
                            playQuanList.clear();
                            List<PlayQuan> bbq_list2 = JSON.parseArray(data, PlayQuan.class);
                            playQuanList.addAll(bbq_list2);
                            mAdapter = new GuidePlayAdapter(playQuanList);
                            lv_zb.setAdapter(mAdapter);
                        }else {
                            // Appends to the list the adapter already holds, so a notify redraws
                            // it without a new adapter.
                            List<PlayQuan> list = JSON.parseArray(data, PlayQuan.class);
                            playQuanList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }else{
                        //当前页面没有数据
                        if (pageNumber==1 || mAdapter == null){
                            // An empty first page still gets a fresh adapter, so any earlier rows
                            // disappear.
                            playQuanList.clear();
                            mAdapter = new GuidePlayAdapter(playQuanList);
                            lv_zb.setAdapter(mAdapter);
                        }else {
                            // Undoes the raise from getFooter: a footer pull to page 2 that comes
                            // back empty sets it back to 1, and the next pull asks for page 2
                            // again.
                            --pageNumber;
                            Util.getToast(GuideDetailActivity.this,"没有更多数据了");
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    // Ends the footer spinner after both status branches.
                    refreshView.onFooterRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                // A failed later page is undone so a retry asks for the same page; page 1 stays 1.
                if (pageNumber != 1) {
                    --pageNumber;
                }
                refreshView.onFooterRefreshComplete();
            }
        });
    }
    private void initView() {
        rl = (RelativeLayout) findViewById(R.id.my_bg);

        ((TextView) findViewById(R.id.title)).setText("导游详情");
        iv_head = (ImageView) findViewById(R.id.g_head);

        iv_gz= (ImageView) findViewById(R.id.iv_gz);
        g_name = (TextView) findViewById(R.id.g_name);
        g_id= (TextView) findViewById(R.id.g_id);
        ratingbar = (RatingBar) findViewById(R.id.ratingbar);
        finish_order = (TextView) findViewById(R.id.finish_order);
        tv_rate = (TextView) findViewById(R.id.tv_rate);
        radioBtn_group = (RadioGroup) findViewById(R.id.radioBtn_group);

        rg_xc= (TextView) findViewById(R.id.rg_xc);
        rg_zb= (TextView) findViewById(R.id.rg_zb);

        lv_xc= (ListView) findViewById(R.id.xc_list);
        lv_xc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // The tapped position indexes xingcheng_list, and the guide id comes from the
                // guide field set by getXc.
                XingCheng xingCheng = xingcheng_list.get(position);
                startActivity(new Intent(parent.getContext(), AppointmentHelpActivity.class)
                        .putExtra("guideid",""+guide.getGuideId())
                        .putExtra("countryInfoId",xingCheng.countryId)
                        .putExtra("continentId",continentId)
                        .putExtra("country",xingCheng.destinationCountry)
                        .putExtra("flag",xingCheng.countryFlag));
            }
        });
        lv_zb= (ListView) findViewById(R.id.zb_list);


        iv_gz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the guide id taken from the intent, not the one in the parsed guide.
                Gz(guideId);
            }
        });
        radioBtn_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs only swaps visibility and makes the chosen label black and the
                // other opaque grey; neither list is reloaded.
                switch (checkedId) {
                    case R.id.rg_xc:
                        lv_xc.setVisibility(View.VISIBLE);
                        lv_zb.setVisibility(View.GONE);
                        rg_xc.setTextColor(Color.BLACK);
                        rg_zb.setTextColor(0xffa3a3a3);
                        break;
                    case R.id.rg_zb:
                        lv_zb.setVisibility(View.VISIBLE);
                        lv_xc.setVisibility(View.GONE);
                        rg_xc.setTextColor(0xffa3a3a3);
                        rg_zb.setTextColor(Color.BLACK);
                        break;
                }
            }
        });
        refreshView= (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Each pull waits 1000 ms on the main thread before asking for the next page.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getFooter();
                    }
                }, 1000);
            }
        });
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A header pull also waits 1000 ms, then reloads the feed from page 1.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Util.setHanlder(refreshView);
                        getHeader();
                    }
                }, 1000);
            }
        });

    }

    private void getFooter() {
        // pageNumber is raised before the request; getZb lowers it again when the page comes back
        // empty or the request fails.
        ++pageNumber;
        getZb();
    }
    private void getHeader() {
        // Resetting to 1 makes getZb take the rebuild branch and drop the rows it had appended.
        pageNumber = 1;
        getZb();
    }

    /**
     * 关注导游
     */
    private void Gz(String guideId) {
        // Reads the session again here instead of using the field set in onCreate.
        String sessionId= Util.getSharedPref(GuideDetailActivity.this, "sessionId");
        RequestParams params=new RequestParams();
        params.addBodyParameter("sessionId",sessionId);
        params.addBodyParameter("guideId",guideId);
        Util.postRequest(params, "/userPayAttentionToGuide.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json=new JSONObject(responseInfo.result);
                    if(json.optString("status").equals("0")){
                        String data = json.optString("data");
                        // The new state comes from flipping isgz, not from the response: isgz 1
                        // becomes 0 and shows guide_ugz.
                        if (1==isgz){
                            isgz=0;
                            iv_gz.setImageResource(R.mipmap.guide_ugz);
                        }else {
                            isgz=1;
                            iv_gz.setImageResource(R.mipmap.guide_gz);
                        }
                    }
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

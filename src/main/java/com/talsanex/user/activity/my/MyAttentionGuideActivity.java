/*
 * Lists guides for a chosen country under the title "我的关注", filtered through a continent popup and
 * a country popup, with pull-to-refresh paging. onCreate reads the stored user and session ids,
 * builds the views, then loads the continents and the first page of guides. Choosing a continent
 * fetches its countries into countryList, and choosing a country resets paging to page 1 and
 * reloads the guides. getGuideData either replaces guide_list or appends to it, saves the rows
 * through MyDbUtils and rebuilds or notifies the adapter. pageNumber, countryInfoId, continentId,
 * countryname and contry_flag are shared by the requests, the popups and the adapter.
 */
package com.talsanex.user.activity.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.R;
import com.talsanex.user.activity.AppointmentHelpActivity;
import com.talsanex.user.activity.BaseActivity;
import com.talsanex.user.adapter.GuideListAdapter;
import com.talsanex.user.adapter.PopListAdapter;
import com.talsanex.user.adapter.PopListAdapter2;
import com.talsanex.user.bean.Country;
import com.talsanex.user.bean.Guide;
import com.talsanex.user.bean.State;
import com.talsanex.user.util.MyDbUtils;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.PullToRefreshView;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAttentionGuideActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * 1-based page sent to the guide request; footer refresh raises it before loading and the
     * failure paths lower it again.
     */
    private int pageNumber = 1;
    /**
     * continentId starts empty and countryInfoId starts null, so the first guide request carries
     * no chosen country; contry_flag comes from the matched country's imgurl and is passed to each
     * new GuideListAdapter.
     */
    private String countryInfoId, userId, sessionId, continentId = "", countryname, contry_flag;
    private TextView tv_country, tv_state;
    private LinearLayout ly_state, ly_country;
    private PopupWindow popupWindow, popupWindow2;
    private LayoutInflater mInflater;
    private View view;
    private Context mContext;
    /**
     * The list the adapter shows; it is cleared and refilled in place so the adapter and
     * onItemClick see the same rows.
     */
    private List<Guide> guide_list;
    private List<State> stateList;
    /**
     * Backing list for the country popup's adapter, refilled by getCountry each time a continent
     * is chosen.
     */
    private List<Country> countryList;
    private ListView lv_guide;
    private GuideListAdapter mAdapter;
    private PullToRefreshView refreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guanzhuguide);
        mContext = this;
        userId = Util.getSharedPref(mContext, "id");
        mInflater = LayoutInflater.from(mContext);
        sessionId = Util.getSharedPref(mContext, "sessionId");
        // The lists are created before initView and initData because the request callbacks and the
        // popups read and fill them.
        stateList = new ArrayList<State>();
        countryList = new ArrayList<Country>();
        guide_list = new ArrayList<Guide>();
        // initView must run first so the text views, list and refresh view exist before any
        // response arrives.
        initView();
        initData();
    }

    private void initData() {
        getState();
        getGuideData();
    }

    /**
     * Builds an adapter with the current filter fields, as getGuideData does, so the cached rows
     * render with the same continent, country name and flag.
     */
    private void getDataBase() {
            try {
                // Shows the guides cached by getGuideData. A null result leaves the current list
                // and adapter unchanged.
                List<Guide> s = MyDbUtils.getDbUtil(this).findAll(Guide.class);
                if (s != null) {
                    guide_list = s;
                    mAdapter = new GuideListAdapter(guide_list, this, countryInfoId,continentId, countryname,contry_flag);
                    lv_guide.setAdapter(mAdapter);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
    }

    /**
     * Wires the two filter tabs and the guide list to this activity's click handlers and sets up
     * both refresh directions.
     */
    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("我的关注");
        ly_state = (LinearLayout) findViewById(R.id.state);
        ly_country = (LinearLayout) findViewById(R.id.country);
        ly_state.setOnClickListener(this);
        ly_country.setOnClickListener(this);
        tv_country = (TextView) findViewById(R.id.tv_country);
        tv_state = (TextView) findViewById(R.id.tv_state);
        lv_guide = (ListView) findViewById(R.id.list);
        lv_guide.setOnItemClickListener(this);
        /**
         * 刷新布局
         */
        refreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        refreshView
                .setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

                    @Override
                    public void onFooterRefresh(PullToRefreshView view) {
                        // Waits one second on the main thread, then asks for the next page; a
                        // failed or empty reply lowers pageNumber again in getGuideData.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pageNumber++;
                                getGuideData();
                            }
                        }, 1000);
                    }
                });
        refreshView
                .setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

                    @Override
                    public void onHeaderRefresh(PullToRefreshView view) {

                        // Also waits one second, then restarts from page 1, which makes
                        // getGuideData replace the list and build a new adapter.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Util.setHanlder(refreshView);
                                pageNumber = 1;
                                getGuideData();
                            }
                        }, 1000);
                    }
                });
    }

    /**
     * 得到大洲
     */
    private void getState() {
        // Loads the continent list for the first popup; a failed request leaves stateList empty
        // and the popup with no rows.
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        Util.postRequest(params, "/getAllContinents.do",
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            if (json.optString("status").equals("0")) {
                                String data = json.optString("data");
                                // A fixed first entry with id "0" and name "全球" is placed ahead of
                                // the server's continents, so popup position 0 is always this
                                // entry.
                                State state = new State();
                                state.id = "0";
                                state.chinese_name = "全球";
                                stateList.add(0, state);
                                stateList.addAll(JSON.parseArray(data, State.class));
                                // Finds the entry whose id equals continentId, shows its name and
                                // loads that continent's countries; if none matches, no country
                                // request is made here.
                                for (int i = 0; i < stateList.size(); i++) {
                                    State state1 = stateList.get(i);
                                    if (continentId.equals(state1.id)) {
                                        tv_state.setText(state1.chinese_name);
                                        getCountry();
                                        break;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 得到大洲国家
     */
    private void getCountry() {
        // Fetches the countries of the current continentId, which must be set before the call
        // because it is read when the request is built.
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("continentId", continentId);
        Util.postRequest(params, "/getAllCountriesByContinent.do",
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            if (json.optString("status").equals("0")) {
                                String data = json.optString("data");
                                // refilled in place: the country popup's adapter holds this list
                                countryList.clear();
                                countryList.addAll(JSON.parseArray(data, Country.class));
                                // Restores the label and flag for an already chosen country when
                                // the new continent still contains it.
                                for (int i = 0; i < countryList.size(); i++) {
                                    Country country = countryList
                                            .get(i);
                                    // no country chosen yet before the first selection
                                    if (countryInfoId != null && countryInfoId.equals(country.id)) {
                                        tv_country.setText(country.chinese_name);
                                        contry_flag=country.imgurl;
                                        break;
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Each tab opens its own popup below itself and takes the highlight colour, while the
        // other tab turns grey.
        switch (v.getId()) {
            case R.id.state:
                getPopupWindow();
                // getPopupWindow has already dismissed any existing window, so this check normally
                // finds it hidden and the popup is shown again.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(v);
                }
                ly_state.setBackgroundColor(Color.parseColor("#1A9BFC"));
                ly_country.setBackgroundColor(Color.parseColor("#C2C2C2"));
                break;
            case R.id.country:
                getPopupWindow2();
                if (popupWindow2.isShowing()) {
                    popupWindow2.dismiss();
                } else {
                    popupWindow2.showAsDropDown(v);
                }
                ly_country.setBackgroundColor(Color.parseColor("#1A9BFC"));
                ly_state.setBackgroundColor(Color.parseColor("#C2C2C2"));
                break;
        }
    }

    /**
     * Reuses an existing continent popup after dismissing it, or builds one when none exists or a
     * touch on its content cleared it.
     */
    private void getPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        } else {
            initPopupWindow();
        }
    }

    /**
     * Same reuse-or-build rule as getPopupWindow, applied to the country popup.
     */
    private void getPopupWindow2() {
        if (popupWindow2 != null) {
            popupWindow2.dismiss();
        } else {
            initPopupWindow2();
        }
    }

    /**
     * Builds the continent popup over stateList, half the screen width wide and focusable.
     */
    protected void initPopupWindow() {
        // 获取弹出窗口布局的视图
        View popupWindow_view = mInflater.inflate(
                R.layout.activity_popupwindow_left, null, false);
        ListView lv = (ListView) popupWindow_view
                .findViewById(R.id.fenlei_list);
        PopListAdapter adapter = new PopListAdapter(stateList);
        lv.setAdapter(adapter);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）

        // Example: on a 1080-pixel-wide screen the popup is 540 pixels wide, with height fitting
        // its rows.
        popupWindow = new PopupWindow(popupWindow_view, width / 2,
                LayoutParams.WRAP_CONTENT, true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position indexes stateList directly, so position 0 picks the fixed "全球" entry
                // with id "0".
                State state = stateList.get(position);
                // The new continent drops the old country rows at once; the guide list and
                // countryInfoId stay as they were until a country is picked.
                continentId = state.id;
                countryList.clear();
                tv_state.setText(state.chinese_name);
                getCountry();
                popupWindow.dismiss();
            }
        });
        // A touch on the popup's content dismisses it and clears the field, so the next tab click
        // builds a fresh popup; returning false lets the touch continue to the list.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if ((popupWindow != null) && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
    }

    /**
     * Builds the country popup over countryList; later getCountry calls refill that same list
     * object.
     */
    protected void initPopupWindow2() {
        // 获取弹出窗口布局的视图
        View popupWindow_view = mInflater.inflate(
                R.layout.activity_popupwindow_left, null, false);
        ListView lv = (ListView) popupWindow_view
                .findViewById(R.id.fenlei_list);
        PopListAdapter2 adapter2 = new PopListAdapter2(countryList);
        lv.setAdapter(adapter2);
        // 创建PopupWindow实例,宽度为屏幕一半,高度自适应
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        // Same sizing as the continent popup: half the screen width, height wrapping the rows,
        // focusable.
        popupWindow2 = new PopupWindow(popupWindow_view, width / 2,
                LayoutParams.WRAP_CONTENT, true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Stores the chosen country's name and id in the fields that getGuideData and
                // onItemClick read later.
                Country country = countryList.get(position);
                countryname=country.chinese_name;
                tv_country.setText(country.chinese_name);
                countryInfoId = country.id;
                // Empties the shown list and refreshes the adapter right away, so the previous
                // country's guides vanish before the new page arrives.
                guide_list.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // Paging restarts for the new country, so the reply replaces the list instead of
                // appending.
                pageNumber = 1;
                getGuideData();
                popupWindow2.dismiss();
            }
        });
        // Same dismiss-and-clear behaviour as the continent popup's touch listener.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if ((popupWindow2 != null) && popupWindow2.isShowing()) {
                    popupWindow2.dismiss();
                    popupWindow2 = null;
                }
                return false;
            }
        });
    }

    /**
     * Posts the session, chosen country, user id and page number, then updates the list according
     * to the page and the reply status.
     */
    public void getGuideData() {
        // Shown for every page; both callbacks stop it.
        Util.startProgressDialog(this, "正在加载数据", false);
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("countryInfoId", countryInfoId);
        params.addBodyParameter("userId", userId);
        // Sent as a decimal string, e.g. page 3 goes as "3".
        params.addBodyParameter("pageNumber", pageNumber + "");
        Util.postRequest(params, "/getGuideByCountry.do",
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String msg) {
                        // A later page that fails on the network is rolled back as below, so the
                        // next pull asks for it again.
                        if (pageNumber != 1) {
                            pageNumber--;
                        }
                        refreshView.onFooterRefreshComplete();
                        Util.stopProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // Status "0" means the reply carries rows under data.dataList; any
                            // other status is handled as an empty page below.
                            if (json.optString("status").equals("0")) {
                                String data = json.optJSONObject("data")
                                        .optString("dataList");
                                // Page 1, or a later page while no adapter exists yet, replaces
                                // the whole list and builds a new adapter so it receives the
                                // current continent, country name and flag. Later pages append to
                                // the list and only notify that adapter.
                                if (pageNumber == 1 || mAdapter == null) {
                                    // The list is refilled rather than replaced, and the rows are
                                    // saved locally so getDataBase can show them later.
                                    guide_list.clear();
                                    guide_list.addAll(JSON.parseArray(data, Guide.class));
                                    try {
                                        MyDbUtils.getDbUtil(
                                                MyAttentionGuideActivity.this)
                                                .saveOrUpdateAll(guide_list);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    mAdapter = new GuideListAdapter(guide_list,
                                            MyAttentionGuideActivity.this,
                                            countryInfoId,continentId, countryname,contry_flag);
                                    lv_guide.setAdapter(mAdapter);
                                } else {
                                    // Later pages are saved on their own and then appended, e.g.
                                    // 10 shown rows plus a page of 10 give 20 in the same adapter.
                                    List<Guide> list = JSON.parseArray(data,
                                            Guide.class);
                                    try {
                                        MyDbUtils.getDbUtil(
                                                MyAttentionGuideActivity.this)
                                                .saveOrUpdateAll(list);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    guide_list.addAll(list);
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else if (pageNumber == 1 || mAdapter == null) {
                                guide_list.clear();
                                mAdapter = new GuideListAdapter(guide_list,
                                        MyAttentionGuideActivity.this,
                                        countryInfoId,continentId, countryname,contry_flag);
                                lv_guide.setAdapter(mAdapter);
                                Util.getToast(mContext, json.optString("msg"));
                            } else {
                                // An empty later page is not counted, e.g. page 3 empty sets
                                // pageNumber back to 2, so the next pull asks for page 3 again.
                                pageNumber--;
                                Util.getToast(mContext, "没有更多数据了");
                                mAdapter.notifyDataSetChanged();
                            }
                            // Ends the footer loading state after any parsed reply, whichever
                            // branch ran.
                            refreshView.onFooterRefreshComplete();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even when the reply is not valid JSON, so the dialog is always
                        // closed after a response.
                        Util.stopProgressDialog();
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes guide_list directly; the guide id goes as a string together with the
        // current country id, continent id and country name.
        Guide guide = guide_list.get(position);
        startActivity(new Intent(this, AppointmentHelpActivity.class).putExtra(
                "guideid", guide.getGuideId()+"").putExtra("countryInfoId",
                countryInfoId).putExtra("continentId",continentId).putExtra("country", countryname));
    }
}

/*
 * Shows a paged list of guides filtered by continent and country, with pull-to-refresh, two
 * drop-down pickers and a switch between all guides and followed ones. onAttach sets the context,
 * session id and empty lists. onCreateView reads the countryid and continentId arguments; getState
 * then fetches continents, and a continent matching continentId leads getCountry to fetch its
 * countries and, on a country matching countryInfoId, to load page one. The pickers, tabs and
 * refresh gestures change the shared countryInfoId, continentId, userId or pageNumber and then
 * call getGuideData, whose response replaces or extends guide_list and caches it in the local
 * database. Tapping a guide opens AppointmentHelpActivity with the current selection.
 */
package com.talsanex.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.R;
import com.talsanex.user.activity.AppointmentHelpActivity;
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

/**
 * 预约导游的fragment
 */

public class AppointmentFragment extends Fragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private Context mContext;
    private View view;
    private TextView tv_country, tv_state, tv_atten, tv_all_guide;
    private LayoutInflater mInflater;
    private LinearLayout ly_state, ly_country;
    private PopupWindow popupWindow;
    private PopupWindow popupWindow2;
    private List<State> stateList;
    private List<Country> countryList;
    private String sessionId;
    /**
     * Country id sent with every guide request; it comes from the arguments, from a country pick,
     * or is "0" after the global entry is chosen.
     */
    private String countryInfoId;
    /**
     * Replaced from the arguments in onCreateView, so this empty default holds only before then;
     * getState compares it with each continent id.
     */
    private String continentId = "";
    private PullToRefreshView refreshView;// 下拉刷新或上拉加载更多
    private List<Guide> guide_list; // 导游数据集合
    private GuideListAdapter mAdapter; // 导游列表适配器
    private ListView lv_guide; // 存储导游信息的ListView
    /**
     * Raised by a pull at the footer, reset to 1 by a pull at the header or any filter change, and
     * lowered again when a later page fails or comes back with a non-zero status.
     */
    private int pageNumber = 1;// 访问服务器时候的分页查询的页数
    private String userId; // 只看关注时的用户id，为空则查全部导游
    /**
     * Flag image and name of the selected country; both go into each new GuideListAdapter and into
     * the detail screen's extras, and are emptied when the global entry is picked.
     */
    private String contry_flag;
    private String countryname;

    /**
     * Runs before onCreateView, so the lists and session id exist by the time the first requests
     * and their callbacks use them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
        mInflater = LayoutInflater.from(mContext);
        sessionId = Util.getSharedPref(mContext, "sessionId");
        stateList = new ArrayList<State>();
        countryList = new ArrayList<Country>();
        guide_list = new ArrayList<Guide>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_appoint, container, false);
        // The fragment must be created with arguments, since a null bundle throws on the next
        // line; a missing key leaves the id null.
        Bundle bundle = getArguments();
        countryInfoId = bundle.getString("countryid");
        continentId = bundle.getString("continentId");
        // Views are bound before initData because the request callbacks write to tv_state,
        // tv_country and lv_guide.
        initView();
        initData();
        return view;
    }

    private void initData() {
        getState();
        // 没有指定国家时直接加载导游，否则等国家信息取到后再加载
        if (countryInfoId == null || "".equals(countryInfoId)) {
            getGuideData();
        }
    }

    /**
     * Loads every cached Guide row and, when the query returns a list, makes it the new guide_list
     * and binds a fresh adapter with the current selection; a database error only prints its stack
     * trace.
     */
    private void getDataBase() {
        try {
            List<Guide> s = MyDbUtils.getDbUtil(getActivity()).findAll(
                    Guide.class);
            if (s != null) {
                // guide_list now refers to the returned list object, so later clear and addAll
                // calls in getGuideData act on that object.
                guide_list = s;
                mAdapter = new GuideListAdapter(guide_list, getActivity(),
                        countryInfoId, continentId, countryname, contry_flag);
                lv_guide.setAdapter(mAdapter);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        ly_state = (LinearLayout) view.findViewById(R.id.state);
        ly_country = (LinearLayout) view.findViewById(R.id.country);
        ly_state.setOnClickListener(this);
        ly_country.setOnClickListener(this);
        tv_country = (TextView) view.findViewById(R.id.tv_country);
        tv_state = (TextView) view.findViewById(R.id.tv_state);
        lv_guide = (ListView) view.findViewById(R.id.list);
        // Item positions are indexes into guide_list; see onItemClick at the end of the class.
        lv_guide.setOnItemClickListener(this);
        // 下拉刷新或上拉加载更多
        refreshView = (PullToRefreshView) view
                .findViewById(R.id.main_pull_refresh_view);
        refreshView
                .setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

                    public void onFooterRefresh(PullToRefreshView view) {
                        // The load is posted to the looper of the thread running this listener and
                        // starts one second after the pull.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // Incremented before the request so getGuideData asks for the next
                                // page and appends it; a failed page lowers it again there.
                                pageNumber++;
                                getGuideData();// 加载数据
                            }
                        }, 1000);
                    }
                });

        refreshView
                .setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
                    public void onHeaderRefresh(PullToRefreshView view) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Util.setHanlder(refreshView);
                                // Page 1 makes the response replace guide_list and rebuild the
                                // adapter instead of appending.
                                pageNumber = 1;
                                getGuideData();// 加载数据
                            }
                        }, 1000);
                    }
                });

        tv_atten = (TextView) view.findViewById(R.id.attention);// 我的关注
        tv_all_guide = (TextView) view.findViewById(R.id.all_guide);// 全部导游
        tv_atten.setOnClickListener(this);
        tv_all_guide.setOnClickListener(this);
    }

    /**
     * 获取大洲列表
     */
    private void getState() {
        // Only the session id is sent; the response's data array becomes the continent list.
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        Util.postRequest(params, "/getAllContinents.do",
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(
                                    responseInfo.result);
                            if (json.optString("status").equals("0")) {
                                String data = json.optString("data");
                                // 默认显示的全球
                                State mo = new State();
                                // Id "0" lets a continentId of "0" match this entry: the label
                                // then shows 全球 and getCountry is called with continentId "0".
                                mo.id = "0";
                                mo.chinese_name = "全球";
                                // Cleared and refilled in place, so a continent popup already
                                // built over this list sees the new entries; the global entry
                                // stays at index 0, which the popup's click handler relies on.
                                stateList.clear();
                                stateList.add(0, mo);
                                stateList.addAll(JSON.parseArray(data, State.class));
                                for (int i = 0; i < stateList.size(); i++) {
                                    State c = stateList.get(i);
                                    // Only the first match counts. With no match the continent
                                    // label keeps its current text and no country request is made,
                                    // so a non-empty countryInfoId loads no guides through this
                                    // path.
                                    if (continentId.equals(c.id)) {
                                        tv_state.setText(c.chinese_name);
                                        getCountry();
                                        break;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed request changes nothing, so stateList holds only what an earlier
                    // success put there.
                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
    }

    /**
     * 获取国家标签
     */
    private void getCountry() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        // continentId is read when the request is built, so a continent pick must set it before
        // calling here.
        params.addBodyParameter("continentId", continentId);
        Util.postRequest(params, "/getAllCountriesByContinent.do",
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(
                                    responseInfo.result);
                            if (json.optString("status").equals("0")) {
                                String data = json.optString("data");
                                // refilled in place: the country popup's adapter holds this list
                                countryList.clear();
                                countryList.addAll(JSON.parseArray(data, Country.class));
                                for (int i = 0; i < countryList.size(); i++) {
                                    Country c = countryList.get(i);
                                    // After a continent pick countryInfoId still holds the earlier
                                    // selection, so a country in the new list with that id is
                                    // selected again and its guides reloaded.
                                    if (c.id.equals(countryInfoId)) {
                                        tv_country.setText(c.chinese_name);
                                        contry_flag = c.imgurl;
                                        countryname = c.chinese_name;
                                        // Page 1 makes getGuideData build a new adapter carrying
                                        // the flag and name just set.
                                        pageNumber = 1;
                                        getGuideData();
                                        break;
                                    }
                                }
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


    @Override
    public void onClick(View v) {
        // The two picker tabs toggle their popup and swap highlight colours; the two list tabs
        // change userId, clear the list and reload page 1.
        switch (v.getId()) {
            case R.id.state:
                getPopupWindow();
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(v);
                }
                // Opaque ARGB colours: the tapped tab turns blue and the other grey.
                ly_state.setBackgroundColor(0xff1a9bfc);
                ly_country.setBackgroundColor(0xffc2c2c2);
                break;
            case R.id.country:
                getPopupWindow2();
                if (popupWindow2.isShowing()) {
                    popupWindow2.dismiss();
                } else {
                    popupWindow2.showAsDropDown(v);
                }
                ly_country.setBackgroundColor(0xff1a9bfc);
                ly_state.setBackgroundColor(0xffc2c2c2);
                break;
            case R.id.all_guide:
                userId = "";
                // Page 1 replaces the list anyway; clearing here drops the old guides before the
                // response arrives.
                guide_list.clear();
                pageNumber = 1;
                getGuideData();
                tv_all_guide.setBackgroundColor(0xff1a9bfc);
                tv_atten.setBackgroundColor(0xffCCCCCC);
                break;
            case R.id.attention:
                pageNumber = 1;
                guide_list.clear();
                // The followed-guides filter uses the user id stored under the key id.
                userId = Util.getSharedPref(mContext, "id");
                tv_atten.setBackgroundColor(0xff1a9bfc);
                tv_all_guide.setBackgroundColor(0xffCCCCCC);
                getGuideData();// 我的关注
                break;
            default:
                break;
        }
    }

    /**
     * Builds the continent popup on first use. An existing popup is dismissed instead, so the
     * isShowing check in onClick then sees it hidden and shows it again under the tab.
     */
    private void getPopupWindow() {
        if (null != popupWindow) {
            popupWindow.dismiss();
        } else {
            initPopupWindow();
        }
    }

    /**
     * Works as getPopupWindow does, for the country popup.
     */
    private void getPopupWindow2() {
        if (null != popupWindow2) {
            popupWindow2.dismiss();
        } else {
            initPopupWindow2();
        }
    }

    // 创建PopupWindow
    @SuppressWarnings("deprecation")
    protected void initPopupWindow() {
        // 获取自定义布局文件activity_popupwindow_left.xml的视图
        View popupWindow_view = mInflater.inflate(
                R.layout.activity_popupwindow_left, null, false);
        ListView lv = (ListView) popupWindow_view
                .findViewById(R.id.fenlei_list);
        // The adapter is given stateList, the list that getState clears and refills in place.
        PopListAdapter adapter = new PopListAdapter(stateList);
        lv.setAdapter(adapter);
        // 创建PopupWindow实例,宽度和高度
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        // Half the screen width, e.g. 540 px on a 1080 px wide screen, content height, and
        // focusable.
        popupWindow = new PopupWindow(popupWindow_view, width / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions index stateList directly; position 0 is the global entry that getState
                // puts first.
                State s = stateList.get(position);
                if (position == 0) {
                    countryInfoId = "0";// 那么就显示全球的
                    countryname = "";
                    contry_flag = "";
                    // Page 1 loads at once for the global entry; no country request is made.
                    pageNumber = 1;
                    getGuideData();
                } else {
                    // 如果点击不同的大洲，那么就重新获取他的国家集合
                    continentId = s.id;
                    // Sends the new continentId; its response may also select again the country
                    // held in countryInfoId, as getCountry describes.
                    getCountry();
                }
                // Cleared in both branches. For another continent, getCountry's response then
                // refills the list. After picking global, the country list stays empty.
                countryList.clear();
                tv_state.setText(s.chinese_name);
                popupWindow.dismiss();
                // Set after getCountry is sent, so the label reads 国家 until a response, if any,
                // matches a country and writes its name.
                tv_country.setText("国家");
            }
        });
        // A touch on the popup's root view dismisses it and nulls the field, so the next tap on
        // the tab goes through initPopupWindow again; returning false leaves the event unconsumed.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
    }

    // 创建PopupWindow
    @SuppressWarnings("deprecation")
    protected void initPopupWindow2() {
        // 获取自定义布局文件activity_popupwindow_left.xml的视图
        View popupWindow_view = mInflater.inflate(
                R.layout.activity_popupwindow_left, null, false);
        ListView lv = (ListView) popupWindow_view
                .findViewById(R.id.fenlei_list);
        // Given countryList, the list that getCountry clears and refills in place.
        PopListAdapter2 adapter2 = new PopListAdapter2(countryList);
        lv.setAdapter(adapter2);
        // 创建PopupWindow实例,宽度和高度
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        // Sized as the continent popup is: half the screen width, content height, focusable.
        popupWindow2 = new PopupWindow(popupWindow_view, width / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions index countryList. The pick records the country's id, name and flag
                // before page 1 is requested, so the new adapter gets them.
                Country c = countryList.get(position);
                tv_country.setText(c.chinese_name);
                countryname = c.chinese_name;
                contry_flag = c.imgurl;
                countryInfoId = c.id;
                guide_list.clear();
                pageNumber = 1;
                getGuideData();
                popupWindow2.dismiss();
            }
        });
        // Dismisses as the continent popup does; nulling the field makes the next tap on the
        // country tab rebuild the popup.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != popupWindow2 && popupWindow2.isShowing()) {
                    popupWindow2.dismiss();
                    popupWindow2 = null;
                }
                return false;
            }
        });
    }

    /**
     * 获取导游数据
     */
    public void getGuideData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("countryInfoId", countryInfoId);
        // userId is null until a list tab is tapped, "" after all guides is chosen, or the stored
        // user id for followed guides.
        params.addBodyParameter("userId", userId);
        // Sent as a decimal string, e.g. 2 becomes "2".
        params.addBodyParameter("pageNumber", "" + pageNumber);
        Util.postRequest(params, "/getGuideByCountry.do",
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(
                                    responseInfo.result);
                            if (json.optString("status").equals("0")) {
                                // The page's guides arrive in data.dataList as a JSON array
                                // string.
                                String data = json.optJSONObject("data").optString(
                                        "dataList");
                                // Page 1 replaces the list and builds a new adapter carrying the
                                // current country name and flag. Later pages append and notify the
                                // existing adapter; a later page that finds no adapter yet (no page 1
                                // was loaded) is shown as page 1 is.
                                if (pageNumber == 1 || mAdapter == null) {
                                    guide_list.clear();
                                    guide_list.addAll(JSON.parseArray(data, Guide.class));
                                    try {
                                        // Each loaded page is written to the local database with
                                        // saveOrUpdateAll; a database error is printed and the
                                        // list is still shown.
                                        MyDbUtils.getDbUtil(getActivity())
                                                .saveOrUpdateAll(guide_list);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    mAdapter = new GuideListAdapter(guide_list,
                                            getActivity(), countryInfoId,
                                            continentId, countryname,
                                            contry_flag);
                                    lv_guide.setAdapter(mAdapter);
                                } else {
                                    // 加载更多
                                    List<Guide> list = JSON.parseArray(data,
                                            Guide.class);
                                    try {
                                        MyDbUtils.getDbUtil(getActivity())
                                                .saveOrUpdateAll(list);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    guide_list.addAll(list);
                                    // Relies on mAdapter having been built over guide_list when
                                    // page 1 loaded, so the appended items appear after the
                                    // notify.
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // A non-zero status on page 1 (or with no adapter yet) shows an empty
                                // list and the server's msg. On a later page the increment is undone,
                                // e.g. a failed page 3 returns pageNumber to 2, so the next pull asks
                                // for page 3 again.
                                if (pageNumber == 1 || mAdapter == null) {
                                    guide_list.clear();
                                    mAdapter = new GuideListAdapter(guide_list,
                                            getActivity(), countryInfoId,
                                            continentId, countryname,
                                            contry_flag);
                                    lv_guide.setAdapter(mAdapter);
                                    Util.getToast(mContext,
                                            json.optString("msg"));
                                } else {
                                    pageNumber--;
                                    Util.getToast(mContext, "没有更多数据了");
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                            // Ends the footer spinner after either status outcome.
                            refreshView.onFooterRefreshComplete();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // As "no more data" does: a failed later page is asked for again on the
                        // next pull, and the footer spinner ends.
                        if (pageNumber != 1) {
                            pageNumber--;
                        }
                        refreshView.onFooterRefreshComplete();
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Opens the guide's help screen with its id as a string, plus the current country id,
        // continent id, country name and flag.
        Guide g = guide_list.get(position);
        startActivity(new Intent(getActivity(), AppointmentHelpActivity.class)
                .putExtra("guideid", "" + g.getGuideId()).putExtra("countryInfoId", countryInfoId)
                .putExtra("continentId", continentId).putExtra("country", countryname)
                .putExtra("flag", contry_flag));
    }

}

/*
 * Shows a paged list of activity entries from "/activityInfo_list.do", requested with the session
 * id and a 1-based page number. Pull-down resets to page 1 and pull-up moves to the next page,
 * each after a one-second delay, and both go through getActionList. Its callback replaces the list
 * for page 1 and appends for later pages. pageNumber is shared state that the callback rolls back
 * when a later page fails or returns a non-zero status, so the next pull asks for the same page.
 * Tapping an entry with a non-null ad_http_url opens that address in MyWebActivity with tag
 * "banner".
 */
package com.talsanex.user.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.R;
import com.talsanex.user.activity.BaseActivity;
import com.talsanex.user.adapter.ActionCenterListAdapter;
import com.talsanex.user.bean.ActionCenter;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.PullToRefreshView;
import com.talsanex.user.webview.MyWebActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionCenterActivity extends BaseActivity {
    private PullToRefreshView refreshView;
    private ListView listView;
    private ActionCenterListAdapter mAdapter;
    /**
     * The same list instance backs every adapter created here, so item-click positions index
     * straight into it.
     */
    private List<ActionCenter> list;
    private String sessionid;
    /**
     * The page that was last requested. The refresh runnables change it before calling
     * getActionList, which sends its current value.
     */
    private int pageNumber = 1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_center);
        sessionid = Util.getSharedPref(this, "sessionId");
        list = new ArrayList<>();
        initView();
        // The first load runs for page 1 as soon as the views exist.
        getActionList();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActionCenter actionCenter = list.get(position);
                // Entries with a null ad_http_url do nothing when tapped.
                if(actionCenter.ad_http_url!=null){
                    startActivity(new Intent(ActionCenterActivity.this, MyWebActivity.class).putExtra("tag", "banner").putExtra("address", actionCenter.ad_http_url));
                }
            }
        });
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText("活动中心");
        listView = (ListView) findViewById(R.id.action_list);
        refreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The delay runs on a Handler created on the main thread. For example, with page 1
                // shown a pull-up requests page 2, and if page 2 comes back with a non-zero status
                // the callback sets the page back to 1.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNumber++;
                        getActionList();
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
                        // Resetting to 1 makes the callback take the replace branch, so the
                        // refreshed first page does not repeat behind old entries.
                        pageNumber = 1;
                        getActionList();
                    }
                }, 1000);
            }
        });
    }

    private void getActionList() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionid);
        params.addBodyParameter("pageNumber",pageNumber+"");
        Util.postRequest(params, "/activityInfo_list.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    if (json.optString("status").equals("0")) {
                        JSONObject data = json.optJSONObject("data");
                        // dataList is a JSON array string that fastjson turns into ActionCenter
                        // objects.
                        String dataList = data.optString("dataList");
                        // Page 1, or a later page while no page has installed an adapter yet,
                        // clears the list and installs a new adapter. Later pages append and
                        // notify the existing adapter.
                        if (pageNumber == 1 || mAdapter == null) {
                            list.clear();
                            list.addAll(JSON.parseArray(dataList, ActionCenter.class));
                            mAdapter = new ActionCenterListAdapter(list);
                            listView.setAdapter(mAdapter);
                        } else {
                            list.addAll(JSON.parseArray(dataList, ActionCenter.class));
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A non-zero status on page 1 installs an empty list and shows the
                        // server's msg. On a later page the page is rolled back, a "no more data"
                        // toast is shown, and the current entries stay.
                        if (pageNumber == 1 || mAdapter == null) {
                            list.clear();
                            mAdapter = new ActionCenterListAdapter(list);
                            listView.setAdapter(mAdapter);
                            Util.getToast(ActionCenterActivity.this, json.optString("msg"));
                        } else {
                            pageNumber--;
                            Util.getToast(ActionCenterActivity.this, "没有更多数据了");
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    // Reached after every JSON-parsed reply, whatever the status, so the footer
                    // spinner stops. If parsing fails, it is skipped.
                    refreshView.onFooterRefreshComplete();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Util.stopProgressDialog();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A later page that fails on the network is rolled back as above, so the next
                // footer pull asks for it again.
                if (pageNumber != 1) {
                    pageNumber--;
                }
                refreshView.onFooterRefreshComplete();
            }
        });
    }
}

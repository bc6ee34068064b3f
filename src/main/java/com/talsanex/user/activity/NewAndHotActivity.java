/*
 * Shows a ranking screen with two tabs, latest and hottest, each backed by its own fragment inside
 * one container. The "tag" intent extra picks the starting tab, "1" for latest and anything else
 * for hottest, and both fragments are added at once so later switches only hide and show them. The
 * radio group's listener tracks the visible tab in currentTabIndex and swaps fragments by index
 * into the fragments array. The unread-message badge is fetched when the screen is built and again
 * each time it restarts.
 */
package com.talsanex.user.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talsanex.user.R;
import com.talsanex.user.fragment.HotFragment;
import com.talsanex.user.fragment.NewFragment;
import com.talsanex.user.util.Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

// 排行榜：最新 / 最热
@SuppressWarnings("deprecation")
public class NewAndHotActivity extends FragmentActivity {

    private RadioButton rb_news, rb_hot;
    private View view;
    private NewFragment newFragment; // 最新
    private HotFragment hotFragment;// 最热
    /**
     * Index 0 is the latest fragment and index 1 the hottest, matching the index values set in the
     * radio listener.
     */
    private Fragment[] fragments;
    /**
     * Tab chosen by the latest radio change; compared with currentTabIndex to decide whether a
     * swap is needed.
     */
    private int index;
    // 当前fragment的index
    private int currentTabIndex;
    /**
     * Read once in onCreate; a missing extra is treated like any value other than "1" and opens
     * the hottest tab.
     */
    private String tag;
    private TextView tv_msg;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newandhot);
        newFragment = new NewFragment();
        hotFragment = new HotFragment();// 最热

        tag = getIntent().getStringExtra("tag");
        // 数据源
        fragments = new Fragment[]{newFragment, hotFragment};
        // Must run after fragments is filled, since the radio listener indexes into it.
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText("排行榜");
        tv_msg = (TextView) findViewById(R.id.toshare);

        RadioGroup rg_share = (RadioGroup) findViewById(R.id.rg_share);
        rb_news = (RadioButton) findViewById(R.id.news);
        rb_hot = (RadioButton) findViewById(R.id.hot);

        // The default currentTabIndex of 0 already matches this branch, so only the other branch
        // has to set it.
        if ("1".equals(tag)) {// 最新
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_share, newFragment).show(newFragment)
                    .add(R.id.fragment_share, hotFragment).hide(hotFragment)
                    .commit();

        } else {
            // Checked before the listener is attached, so this does not trigger a fragment swap.
            rb_hot.setChecked(true);// 设置默认为选中
            currentTabIndex = 1;
            rb_hot.setTextColor(0xff1aa0e5);
            rb_news.setTextColor(0xff737373);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_share, newFragment).hide(newFragment)
                    .add(R.id.fragment_share, hotFragment).show(hotFragment)
                    .commit();

        }
        /** 左右切换 */
        rg_share.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.news:// 最新
                        index = 0;
                        rb_news.setTextColor(0xff1aa0e5);
                        rb_hot.setTextColor(0xff737373);
                        break;
                    case R.id.hot:// 最热
                        index = 1;
                        rb_hot.setTextColor(0xff1aa0e5);
                        rb_news.setTextColor(0xff737373);
                        break;

                }
                // A click on the tab already shown leaves the fragments untouched.
                if (currentTabIndex != index) {
                    FragmentTransaction trx = getSupportFragmentManager()
                            .beginTransaction();
                    // Hide and show keep each fragment's views and state alive, unlike replacing
                    // one with the other; for example from hottest to latest, index 0 hides
                    // fragments[1] and shows fragments[0].
                    trx.hide(fragments[currentTabIndex]);
                    // Both fragments were added in initView, so this add only applies if one was
                    // removed since.
                    if (!fragments[index].isAdded()) {
                        trx.add(R.id.fragment_share, fragments[index]);
                    }
                    trx.show(fragments[index]).commit();
                }
                // Updated after the swap so the next change hides the fragment that is actually
                // showing.
                currentTabIndex = index;

            }
        });

        /** 获取消息通知数量 */

        Util.getUnreadMessageNum(this, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The count comes back as a string in "data"; "3" shows the badge with 3, and
                    // "0" or less hides it.
                    String num = jsonObject.optString("data");
                    // An empty or non-numeric value throws NumberFormatException, which is caught
                    // and leaves the badge as it was.
                    if (Integer.parseInt(num) > 0) {
                        tv_msg.setVisibility(View.VISIBLE);
                        tv_msg.setText(num);
                    } else {
                        tv_msg.setVisibility(View.GONE);
                    }

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });

    }

    @Override
    protected void onRestart() {
        // Repeats the badge fetch so the count is refreshed when the user returns from another
        // screen.
        super.onRestart();
        /** 获取消息通知数量 */
        Util.getUnreadMessageNum(this, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String num = jsonObject.optString("data");
                    if (Integer.parseInt(num) > 0) {
                        tv_msg.setVisibility(View.VISIBLE);
                        tv_msg.setText(num);
                    } else {
                        tv_msg.setVisibility(View.GONE);
                    }

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }
    /**
     * 返回
     */
    public void back(View view) {
        // Public, with a single View parameter, so it can serve as a click handler for the back
        // control.
        this.finish();
    }
}

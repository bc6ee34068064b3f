/*
 * Runs the settings screen: it wires the menu rows, shows the total cache size, and asks the
 * server for the unread message count to drive a badge. onRestart sends the same request again, so
 * the badge is refreshed whenever the user comes back. Row taps open the security, feedback or
 * about screens, or show a confirm dialog that clears the external cache. The exit row reuses the
 * OkCancelDialog made in onCreate, which must therefore exist before any click. Confirming it
 * deletes the stored user info, calls exit1, shows a toast and starts LoginActivity.
 */
package com.talsanex.user.activity.my;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.activity.BaseActivity;
import com.talsanex.user.activity.LoginActivity;
import com.talsanex.user.bean.User;
import com.talsanex.user.util.CleanCache;
import com.talsanex.user.util.DataCleanManager;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.OkCancelDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 * 
 */
public class SettingActivity extends BaseActivity {
    /**
     * tv_msg is the unread-message badge, filled by the request callbacks; tv_cache shows the
     * cache size and is reset after clearing.
     */
    private TextView tv_cache,tv_msg;
    private User user;
    /**
     * Created once in onCreate; each getLoginDialog call sets new text and a new confirm listener
     * on this same instance.
     */
    public OkCancelDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        String id = Util.getSharedPref(this, "id");
    	user = Util.getUser(this, id);
        dialog = new OkCancelDialog(this);
        initView();
    }

    private void initView() {
    	// The view with id toshare is used as the unread badge.
    	tv_msg = (TextView) findViewById(R.id.toshare);
        ((TextView) findViewById(R.id.title)).setText("设置");
        findViewById(R.id.l_safe).setOnClickListener(this);
        findViewById(R.id.l_about).setOnClickListener(this);
        findViewById(R.id.l_clear).setOnClickListener(this);
        findViewById(R.id.l_help).setOnClickListener(this);
        findViewById(R.id.exit).setOnClickListener(this);

        tv_cache = (TextView) findViewById(R.id.cache);
        String cache;
        try {
            // If computing the size throws, the catch leaves the cache text as the layout set it.
            cache = DataCleanManager.getTotalCacheSize(this);
            tv_cache.setText(cache);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The callback runs only after the response arrives, so the badge stays in its layout
        // state until then.
        Util.getUnreadMessageNum(SettingActivity.this, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// optString returns an empty string when "data" is missing; parseInt then
					// throws NumberFormatException, which is caught, and the badge is left as it
					// was.
					String s = new JSONObject(responseInfo.result).optString("data");
					// For example, data "3" shows the badge with text 3, and data "0" or a
					// negative number hides it.
					if(Integer.parseInt(s) > 0){
						tv_msg.setVisibility(View.VISIBLE);
						tv_msg.setText(s);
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
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	// Same request and handling as in initView, so returning from another screen shows the
    	// current count.
    	Util.getUnreadMessageNum(SettingActivity.this, new RequestCallBack<String>() {

    		@Override
    		public void onSuccess(ResponseInfo<String> responseInfo) {
    			try {
    				String s = new JSONObject(responseInfo.result).optString("data");
    				if(Integer.parseInt(s) > 0){
    					tv_msg.setVisibility(View.VISIBLE);
    					tv_msg.setText(s);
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
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.l_safe:
                startActivity(new Intent(SettingActivity.this, SecurityActivity.class));
                break;
            case R.id.l_clear:
                AlertDialog.Builder builer = new AlertDialog.Builder(this);
                builer.setTitle("清除缓存");
                builer.setMessage("你确定要清除缓存吗？");
                builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CleanCache.cleanExternalCache(SettingActivity.this);
                        // The label is set straight to "0M" after cleaning; the size is not
                        // measured again.
                        tv_cache.setText("0M");
                    }
                });

                // A null listener means the cancel button just closes the dialog.
                builer.setNegativeButton("取消", null);
                AlertDialog dialog = builer.create();
                dialog.show();
                break;
            case R.id.l_help:
                startActivity(new Intent(SettingActivity.this, FeedBackActivity.class));
                break;
            case R.id.l_about:
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                break;

                
            case R.id.exit:
            	// The two button labels are confirm and cancel, and the message asks whether to
            	// log out.
            	getLoginDialog(this,"您确定要注销吗？", "确定", "取消");
            	break;
            default:
                break;
        }

    }
    /**
     * Fills the shared dialog with the given message and button labels, and attaches a confirm
     * action that logs the user out.
     */
    public void getLoginDialog(final Context mContext, String str, String lefttxt,
			String righttxt) {
		dialog.setMessage(str);
		dialog.setLefttxt(lefttxt);
		dialog.setRighttxt(righttxt);
		dialog.setOnConfirmClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored user info is deleted before exit1 runs and before LoginActivity starts,
				// so the login screen opens with no saved session.
				MyApplication.getInstance().delUserInfo(SettingActivity.this);
				MyApplication.getInstance().exit1();
				Util.getToast(mContext, "您已经成功注销");
				dialog.dismiss();
				Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
				 startActivity(intent);
			}
		});

		dialog.show();
	}

}

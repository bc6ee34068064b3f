/*
 * Drives the login screen with three ways in: phone and password, QQ, and a WeChat authorization
 * request. The password and QQ paths post to the server, parse the returned user, register that
 * user's id as a push tag, and only when tag registration reports code 0 store the session
 * locally, open the next screen and close this one. The QQ path chains several callbacks:
 * loginListener stores the token and openid, updateUserInfo fetches the profile, and
 * BaseUIListener sends that profile with the stored openid. The static mTencent client and the
 * "wuxjay" preferences keep the QQ session between launches.
 */
package com.talsanex.user.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.MainActivity;
import com.talsanex.user.R;
import com.talsanex.user.bean.User;
import com.talsanex.user.util.Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private User user;
    private ImageView iv_xianshi;
    private EditText et_phone, et_password;
    private String phone, pwd;
    private Button btn_regiest, btn_forget_pwd, btn_login;
    private boolean pwd_show = false;
    private IWXAPI api;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        JPushInterface.init(getApplicationContext());
        initView();
        // mTencent is static, so it is built once per process and shared by every instance of this
        // screen; a saved QQ session is restored into it only on that first creation.
        if (mTencent == null) {
            mTencent = Tencent.createInstance(app_id, this);
            SharedPreferences sp = getSharedPreferences("wuxjay", MODE_PRIVATE);
            String expires = sp.getString("expires", "-1");
            if (!expires.equals("-1")) {

                // The saved value is an absolute time in milliseconds and the QQ client wants
                // seconds remaining, so 90,000,000 ms left becomes "90000"; when nothing was
                // saved, expire keeps its previous value.
                expire = ((Long.parseLong(expires) - System.currentTimeMillis()) / 1000) + "";
            }
            mTencent.setAccessToken(sp.getString("token", " "), expire);
            mTencent.setOpenId(sp.getString("openid", ""));
        }

        // The WeChat client must be created and registered here because the weixin click handler
        // sends through api.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        super.onCreate(savedInstanceState);

    }

    /**
     * 初始化View
     */
    private void initView() {
        iv_xianshi = (ImageView) findViewById(R.id.xianshi);
        iv_xianshi.setOnClickListener(this);
        btn_regiest = (Button) findViewById(R.id.btn_regiest);
        btn_forget_pwd = (Button) findViewById(R.id.btn_forget_pwd);
        btn_regiest.setOnClickListener(this);
        btn_forget_pwd.setOnClickListener(this);
        et_phone = (EditText) findViewById(R.id.phone);
        et_password = (EditText) findViewById(R.id.password);

        et_phone.addTextChangedListener(new TextChange());
        et_password.addTextChangedListener(new TextChange());
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields are trimmed before use, so spaces typed around the password do not
                // count toward the six-character minimum.
                String pwd = et_password.getText().toString().trim();
                String phone = et_phone.getText().toString().trim();
                // Only the password length is checked here; the phone is sent as typed, and the
                // server's status decides whether it is accepted.
                if (pwd.length() < 6) {
                    Util.getToast(LoginActivity.this, "密码最少6位");
                } else {
                    // Every outcome of getLogin, whether success, server error, parse error or
                    // network failure, closes this dialog.
                    Util.startProgressDialog(LoginActivity.this, "正在登录", false);
                    getLogin(pwd, phone);


                }

            }
        });
        findViewById(R.id.weixin).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.weibo).setOnClickListener(this);

    }

    /**
     * 根据账号密码登录
     *
     * @param pwd
     * @param phone
     */
    private void getLogin(final String pwd, final String phone) {
        // The posted fields are phone, password, appType "0", the installed version code and the
        // system name.
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("password", pwd);
        params.addBodyParameter("appType", "0");
        params.addBodyParameter("version", "" + Util.getVersionCode(LoginActivity.this));
        params.addBodyParameter("appSystem", "android"); // 参数：系统
        Util.postRequest(params, "/user_login.do", new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    // Status "0" is the only success value; any other status shows the server's
                    // msg and keeps the user here.
                    if (json.optString("status").equals("0")) {
//						将支付宝账号保存到本地
                        JSONObject jsonObject = json.optJSONObject("data");
                        // A response with no data object makes this line throw, which ends in the
                        // catch block's generic failure toast.
                        String zfb = jsonObject.optString("alipay_account");
                        Util.putSharedPref(LoginActivity.this, "zfb", zfb);
                        String data = json.optString("data");
                        // The same data object is parsed a second time, into the User bean, whose
                        // id and sessionId are used by the push callback below.
                        user = JSON.parseObject(data, User.class);
                        // 极光推送	注册tag 用户id
                        Set<String> filterValidTags = new HashSet<String>();
                        // The user's id is the only tag; filterValidTags may drop it if push rules
                        // reject it, and the result is what gets registered.
                        filterValidTags.add(user.id);
                        filterValidTags = JPushInterface.filterValidTags(filterValidTags);
                        Log.e("JPushInterface", "注册tag值");
                        // Storing the session and moving on wait for this callback, so a slow or
                        // failed tag registration keeps the user on this screen even though the
                        // server accepted the login.
                        JPushInterface.setAliasAndTags(getApplicationContext(), null, filterValidTags, new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {
                                // Code 0 stores sessionId, id and phone, starts MainActivity,
                                // saves the user and closes this screen. Code 6002 only closes the
                                // dialog, leaving the user on the login screen, and so do other
                                // codes.
                                switch (i) {
                                    case 0:
                                        Log.e("JPushInterface", "注册tag成功");
                                        Log.e("JPushInterface", "code=" + i);
                                        Util.putSharedPref(LoginActivity.this, "sessionId", user.sessionId);
                                        Util.putSharedPref(LoginActivity.this, "id", user.id);
                                        Util.putSharedPref(LoginActivity.this, "phone", phone);
                                        // The next screen is started before finish() so the task
                                        // never shows an empty stack between the two.
                                        startActivity(new Intent(LoginActivity.this,
                                                MainActivity.class));
//					将账户信息保存到本地
                                        Util.saveUser(LoginActivity.this, user);

                                        Util.getToast(LoginActivity.this, json.optString("msg"));
                                        LoginActivity.this.finish();
                                        Util.stopProgressDialog();
                                        break;
                                    case 6002:
                                    default:
                                        // 极光tag设置超时 or another failure
                                        Util.stopProgressDialog();
                                        break;
                                }
                            }
                        });
                    } else {
                        Util.getToast(LoginActivity.this, json.optString("msg"));
                        Util.stopProgressDialog();

                    }

                } catch (Exception e) {
                    // Any exception in parsing or registration lands here, including a null data
                    // object or a response that is not JSON.
                    e.printStackTrace();
                    Util.stopProgressDialog();
                    Util.getToast(LoginActivity.this, "登录失败");
                }
            }


            // Network or HTTP errors get the same generic toast as parse errors.
            @Override
            public void onFailure(HttpException error, String msg) {
                Util.stopProgressDialog();
                Util.getToast(LoginActivity.this, "登录失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks on the weibo view also arrive here, but no case matches it, so they do nothing.
        switch (v.getId()) {
            case R.id.xianshi:// 点击眼睛图片，选择是否显示密码
                // pwd_show mirrors which input type the field has, so each tap flips both the icon
                // and the masking together.
                if (pwd_show) {
                    iv_xianshi.setImageResource(R.mipmap.visiblegrey);
                    et_password
                            .setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwd_show = false;
                } else {
                    iv_xianshi.setImageResource(R.mipmap.visibleblack);
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwd_show = true;
                }
                break;
            case R.id.btn_regiest: // 注册
                startActivity(new Intent(LoginActivity.this,
                        RegisterActivity.class));
                break;
            case R.id.btn_forget_pwd: // 忘记密码
                startActivity(new Intent(LoginActivity.this,
                        VerifyActivity.class));
                break;


            case R.id.weixin:
                // The request asks for the user-info scope and carries a fixed state string for
                // matching the reply.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "talsanex_wx_login";
                api.sendReq(req);
                break;
            case R.id.qq:
                // When the restored QQ session is still valid, the click starts no new login.
                if (!mTencent.isSessionValid()) {
                    mTencent.login(this, "all", loginListener);
                }
                break;
        }
    }

    /**
     * Each field gets its own instance, but both read both fields, so the button reflects the pair
     * whichever one changed.
     */
    class TextChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // Lengths are untrimmed here, so a field holding only spaces still enables the button
            // and is caught later by the click handler.
            boolean hasPhone = et_phone.getText().length() > 0;
            boolean hasPassword = et_password.getText().length() > 0;
            // Both operands are already plain booleans, so the non-short-circuit & gives the same
            // result as &&.
            if (hasPhone & hasPassword) {
                btn_login.setTextColor(0xffffffff);
                btn_login.setEnabled(true);

            } else {
                btn_login.setTextColor(0xff666666);
                btn_login.setEnabled(false);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    //qq登陆
    static Tencent mTencent;
    private UserInfo mInfo;
    private String app_id = "YOUR_QQ_APP_ID";
    private String openId;

    /**
     * Entry point of the QQ chain: after login it stores the token and openid first, and only then
     * asks for the profile, which needs that openid.
     */
    IUiListener loginListener = new BaseUiListener() {

        @Override
        protected void doComplete(JSONObject values) {
            initOpenidAndToken(values);
            updateUserInfo();
        }
    };

    /**
     * Gives subclasses a single hook, doComplete, that only runs for a non-empty JSON response;
     * errors and cancel are ignored.
     */
    private class BaseUiListener implements IUiListener {

        /**
         * A null or empty JSON response is dropped; any other type of response fails at the cast.
         */
        @Override
        public void onComplete(Object response) {
            if (null == response) {
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                return;
            }
            doComplete((JSONObject) response);
        }

        /**
         * Empty by default so subclasses override only what they need.
         */
        protected void doComplete(JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Reads the QQ login reply, saves it, and loads the token and openid into mTencent; a missing
     * key or a non-numeric expires_in throws and is silently swallowed, leaving mTencent as it
     * was.
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            openId = jsonObject.getString("openid");
            String newarray;
            // Stored as an absolute expiry so onCreate can recompute the time left; for example
            // now 1,700,000,000,000 ms plus 7,776,000 s gives 1,707,776,000,000.
            long timeResult = System.currentTimeMillis() + Long.parseLong(expires) * 1000L;
            newarray = timeResult + "";
            // Saving happens before the empty-value check, so empty strings are still written to
            // preferences.
            saveshuju(token, newarray, openId);
            // mTencent is given the raw seconds value, not the absolute time that was saved.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }

    }

    // 保存QQ登录的token、过期时刻和openid
    void saveshuju(String token, String expires, String openid) {
        // These three keys are the ones onCreate reads back to restore the QQ session.
        SharedPreferences sp = getSharedPreferences("wuxjay", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("token", token);
        edit.putString("expires", expires);
        edit.putString("openid", openid);
        // commit() writes synchronously, so the values are on disk before the profile request
        // starts.
        edit.commit();
    }


    /**
     * Seconds remaining on the restored QQ token, computed in onCreate and handed to mTencent.
     */
    String expire;

    /**
     * Handles the QQ profile reply by logging into the server with the openid, nickname and small
     * avatar URL.
     */
    class BaseUIListener implements IUiListener {
        private String mScope = "all";

        public BaseUIListener(String scope) {
            this.mScope = scope;
        }

        @Override
        public void onError(UiError arg0) {
        }

        @Override
        public void onComplete(Object response) {
            // openId must already have been set by initOpenidAndToken, which loginListener
            // guarantees by calling it before updateUserInfo.
            JSONObject json = (JSONObject) response;
            Util.startProgressDialog(LoginActivity.this, "正在登录...", false);
            RequestParams params = new RequestParams();
            params.addBodyParameter("openid", openId);
            params.addBodyParameter("openidtype", "3");// 3 QQ
            params.addBodyParameter("appType", "0");
            params.addBodyParameter("openAccountName", json.optString("nickname"));
            params.addBodyParameter("openAccountHead", json.optString("figureurl_qq_1"));
            params.addBodyParameter("appSystem", "android"); // 参数：系统
            params.addBodyParameter("version", "" + Util.getVersionCode(LoginActivity.this));
            Util.postRequest(params, "/userLoginByOpenid.do", new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        String status = jsonObject.optString("status");
                        String msg = jsonObject.optString("msg");
                        // On success the parsed user goes through the same push-tag step as
                        // password login before anything is stored.
                        if ("0".equals(status)) {
                            String data = jsonObject.optString("data");
                            user = JSON.parseObject(data, User.class);
                            Set<String> filterValidTags = new HashSet<String>();
                            filterValidTags.add(user.id);
                            filterValidTags = JPushInterface.filterValidTags(filterValidTags);
                            JPushInterface.setAliasAndTags(getApplicationContext(), null, filterValidTags, new TagAliasCallback() {
                                @Override
                                public void gotResult(int i, String s, Set<String> set) {
                                    switch (i) {
                                        case 0:
                                            Util.putSharedPref(LoginActivity.this, "sessionId", user.sessionId);
                                            Util.putSharedPref(LoginActivity.this, "id", user.id);
                                            // An account without a phone number is sent to
                                            // VerifyActivity2 with tag "1" instead of the main
                                            // screen.
                                            if (null == user
                                                    .uphone || "".equals(user.uphone)) {
                                                startActivity(new Intent(LoginActivity.this,
                                                        VerifyActivity2.class)
                                                        .putExtra("tag", "1"));
                                            } else {
                                                startActivity(new Intent(LoginActivity.this,
                                                        MainActivity.class));
                                                Util.getToast(LoginActivity.this, "登录成功");
                                            }
                                            // The user is saved on both branches, and the server's
                                            // msg toast follows the "登录成功" toast when the phone is
                                            // present.
                                            Util.saveUser(LoginActivity.this, user);
                                            Util.getToast(LoginActivity.this, msg);
                                            LoginActivity.this.finish();
                                            Util.stopProgressDialog();
                                            break;
                                        case 6002:
                                        default:
                                            // 极光tag设置超时 or another failure
                                            Util.stopProgressDialog();
                                            break;
                                    }
                                }

                            });
                        } else {
                            Util.getToast(LoginActivity.this, jsonObject.optString("msg"));
                            Util.stopProgressDialog();

                        }
                    } catch (JSONException e) {
                        // Only JSON errors are caught here, and they close the dialog without any
                        // message.
                        e.printStackTrace();
                        Util.stopProgressDialog();
                    }

                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // Network failure closes the dialog without telling the user.
                    Util.stopProgressDialog();
                }
            });

        }

        @Override
        public void onCancel() {
        }

    }

    /**
     * 获取用户信息
     */
    private void updateUserInfo() {
        // The profile is only fetched for a valid session, which initOpenidAndToken just set up.
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new BaseUIListener("get_simple_userinfo");
            // UserInfo uses the token and openid that mTencent currently holds.
            mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(listener);
        }
    }
}

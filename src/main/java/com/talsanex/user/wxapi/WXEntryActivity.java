/*
 * Completes a WeChat sign-in from the intent WeChat starts this screen with: an authorization
 * answer with an OK code and the state "talsanex_wx_login" starts two chained GET requests to
 * WeChat's OAuth API, first the code for an access token and openid, then those for the nickname
 * and head picture. The profile is then posted to the app server's openid login. On status "0" the
 * device gets a JPush tag of the user's id, and only a JPush result of 0 stores the session and
 * user and opens phone binding or the main screen. Every other answer, error body, parse failure
 * or network failure finishes the screen without a login.
 */
package com.talsanex.user.wxapi;

import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.talsanex.user.MainActivity;
import com.talsanex.user.MyApplication;
import com.talsanex.user.activity.BaseActivity;
import com.talsanex.user.activity.VerifyActivity2;
import com.talsanex.user.bean.User;
import com.talsanex.user.util.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat hands its answers to this screen. The answer to the login screen's sign-in request is
 * completed here: WeChat's OAuth service turns its code into an openid and access token, the
 * user-info call gives the nickname and head picture, and the server login by openid follows as
 * on the login screen's QQ path. Any other answer only finishes.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * Set from the server's login answer before setAliasAndTags is called, and read inside its
     * callback, so that order must be kept.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent reads the intent WeChat started this screen with and hands it to onReq or
        // onResp below.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The answer must be an auth answer, have the OK code and carry exactly this state; a
        // cancelled or denied answer, one with another state, or any other answer type goes to
        // finish().
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK
                && "talsanex_wx_login".equals(((SendAuth.Resp) resp).state)) {
            getUserInfo(((SendAuth.Resp) resp).code);
        } else {
            finish();
        }
    }

    /** WeChat's API host; the "talsanex.wechat.api" setting points it at another server. */
    private static String apiUrl(String path) {
        // The property is read on each call, so setting it at run time affects the next request;
        // without it the host is WeChat's own. The path is appended as is, so it must begin with
        // "/".
        return System.getProperty("talsanex.wechat.api", "https://api.weixin.qq.com") + path;
    }

    // code -> openid and access token -> nickname and head picture -> server login
    private void getUserInfo(String code) {
        // The code goes into the query unencoded. The second request is sent only from the first
        // one's onAnswer, so a failed or errcode token answer never reaches the user-info call.
        new HttpUtils().send(HttpRequest.HttpMethod.GET, apiUrl("/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID"
                + "&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code"), new WeChatCallBack() {
            @Override
            void onAnswer(JSONObject token) {
                // optString gives "" for a missing field, so a token answer without access_token
                // or openid still sends this request, with empty values.
                new HttpUtils().send(HttpRequest.HttpMethod.GET, apiUrl("/sns/userinfo?access_token="
                        + token.optString("access_token") + "&openid=" + token.optString("openid")), new WeChatCallBack() {
                    @Override
                    void onAnswer(JSONObject info) {
                        login(info);
                    }
                });
            }
        });
    }

    /** An answer of WeChat's service; an error answer or a failed request ends here with no login. */
    private abstract class WeChatCallBack extends RequestCallBack<String> {
        /**
         * Receives only a body that parsed as a JSON object and has no "errcode" key.
         */
        abstract void onAnswer(JSONObject json);

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            try {
                JSONObject json = new JSONObject(responseInfo.result);
                // Only the presence of errcode is checked; its value, even 0, is not, and the flow
                // ends either way.
                if (json.has("errcode")) {
                    finish();
                } else {
                    onAnswer(json);
                }
            } catch (JSONException e) {
                // A body that is not a JSON object also ends the flow silently.
                finish();
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            finish();
        }
    }

    private void login(JSONObject info) {
        // Each path out of the callbacks below stops this dialog before the screen finishes or the
        // app exits.
        Util.startProgressDialog(this, "正在登录...", false);
        RequestParams params = new RequestParams();
        params.addBodyParameter("openid", info.optString("openid"));
        params.addBodyParameter("openidtype", "2");// 2 微信
        params.addBodyParameter("appType", "0");
        params.addBodyParameter("openAccountName", info.optString("nickname"));
        params.addBodyParameter("openAccountHead", info.optString("headimgurl"));
        params.addBodyParameter("appSystem", "android"); // 参数：系统
        // The int version code is turned into a string by concatenation.
        params.addBodyParameter("version", "" + Util.getVersionCode(this));
        Util.postRequest(params, "/userLoginByOpenid.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    final String msg = jsonObject.optString("msg");
                    // Any status other than "0" shows the server's msg and finishes; the user
                    // stays logged out.
                    if ("0".equals(jsonObject.optString("status"))) {
                        // "data" holds the user as a JSON string that fastjson maps onto User.
                        user = JSON.parseObject(jsonObject.optString("data"), User.class);
                        Set<String> filterValidTags = new HashSet<String>();
                        filterValidTags.add(user.id);
                        // The filtered set is what gets sent; if JPush's filter drops the id, the
                        // tag call goes ahead with what remains.
                        filterValidTags = JPushInterface.filterValidTags(filterValidTags);
                        // A null alias sets tags only. The session is stored only inside this
                        // callback, so a JPush failure leaves the login unsaved even though the
                        // server accepted it.
                        JPushInterface.setAliasAndTags(getApplicationContext(), null, filterValidTags, new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {
                                switch (i) {
                                    case 0:
                                        Util.putSharedPref(WXEntryActivity.this, "sessionId", user.sessionId);
                                        Util.putSharedPref(WXEntryActivity.this, "id", user.id);
                                        // A null or empty phone sends the user to phone binding
                                        // with tag "1"; otherwise the main screen opens with a
                                        // success toast.
                                        if (null == user.uphone || "".equals(user.uphone)) {
                                            startActivity(new Intent(WXEntryActivity.this,
                                                    VerifyActivity2.class).putExtra("tag", "1"));
                                        } else {
                                            startActivity(new Intent(WXEntryActivity.this, MainActivity.class));
                                            Util.getToast(WXEntryActivity.this, "登录成功");
                                        }
                                        // The user is saved on both branches, after the next
                                        // screen has been started.
                                        Util.saveUser(WXEntryActivity.this, user);
                                        Util.getToast(WXEntryActivity.this, msg);
                                        // finishes the login screen and this one
                                        MyApplication.getInstance().exit();
                                        Util.stopProgressDialog();
                                        break;
                                    case 6002:
                                    default:
                                        // 极光tag设置超时 or another failure
                                        Util.stopProgressDialog();
                                        finish();
                                        break;
                                }
                            }
                        });
                    } else {
                        // The server refused the login: its msg is shown and the screen closes.
                        Util.getToast(WXEntryActivity.this, msg);
                        Util.stopProgressDialog();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.stopProgressDialog();
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure of the server login only closes the screen, with no toast.
                Util.stopProgressDialog();
                finish();
            }
        });
    }
}

/*
 * Shows the user's invite code and sends invitation links through WeChat. onCreate creates the
 * WeChat API handle and loads the stored user, then initView fills the screen and initData fetches
 * a text from the server into data. Each share tap first has shareUrl or shareGuideUrl build a
 * fresh request into the shared req field. onClick then sets the scene (chat or timeline) on it
 * and sends it. The two user-invite shares wait until data has arrived, because the title needs
 * it; the guide share does not use data and is sent at once.
 */
package com.talsanex.user.activity.my;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talsanex.user.R;
import com.talsanex.user.activity.BaseActivity;
import com.talsanex.user.bean.User;
import com.talsanex.user.util.Util;
import com.talsanex.user.util.WxUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationActivity extends BaseActivity {

    /**
     * Text from getInviteGiveCoupon.do that is appended to the user-invite title; it stays null
     * until a reply with status "0" arrives.
     */
    private String data;

    private User user;

    private IWXAPI api;

    /**
     * Rebuilt on every share tap; onClick sets its scene only after the builder has run, so that
     * order must be kept.
     */
    private SendMessageToWX.Req req;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation1);

        String id = Util.getSharedPref(this, "id");
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Loaded before initView, which reads invite_code from it.
        user = Util.getUser(this, id);
        initView();
        initData();
    }

    private void initData() {
        RequestParams params = new RequestParams();
        // No parameters are sent. A failed request, a non-"0" status or unparsable JSON leaves
        // data null, so the user-invite buttons keep doing nothing.
        Util.postRequest(params, "/getInviteGiveCoupon.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject=new JSONObject(responseInfo.result);
                    String status=jsonObject.optString("status");
                    if("0".equals(status)){
                        data=jsonObject.optString("data");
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

    private void shareUrl(){
        WXWebpageObject webpage = new WXWebpageObject();
        //对方接收后点击分享，查看到的详情页地址
        webpage.webpageUrl = "http://www.app-server.example/inviteUser.do?invite_code="+user.invite_code+"&appType=0";

        WXMediaMessage msg = new WXMediaMessage(webpage);

        //发送给小伙伴后的，标题，等同于你发朋友圈时候的文字。
        msg.title = "HI ，"+user.username+data;
        //发送给小伙伴后的，描述
        msg.description = "我在用哔帮Bitband APP,国际导游极速帮带平台。邀请你一起来体验极速海淘，注册有优惠噢";
        //设置发送出去后小伙伴会看到的图标
        msg.thumbData = WxUtil.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.mipmap.icon),true);

        req = new SendMessageToWX.Req();
        //以类型加时间戳作为本次请求的标识
        req.transaction = buildTransaction("webpage");
        req.message = msg;
    }

    /**
     * 初始化视图
     */
    private void initView(){
        ((TextView)findViewById(R.id.title)).setText("邀请");
        TextView tv_invite= (TextView) findViewById(R.id.invite);
        tv_invite.setText(user.invite_code);
        findViewById(R.id.tohdgz).setOnClickListener(this);
        findViewById(R.id.yq_user).setOnClickListener(this);
        findViewById(R.id.yq_guide).setOnClickListener(this);
        findViewById(R.id.share_circle).setOnClickListener(this);
    }

    private void shareGuideUrl(){
        WXWebpageObject webpage = new WXWebpageObject();
        //对方接收后点击分享，查看到的详情页地址
        webpage.webpageUrl = "http://www.app-server.example/inviteUser.do?invite_code="+user.invite_code+"&appType=1";

        WXMediaMessage msg = new WXMediaMessage(webpage);

        //发送给小伙伴后的，标题，等同于你发朋友圈时候的文字。
        msg.title = "我正在使用哔帮导游版APP，这是一个很好的平台，一起来体验吧";
        //发送给小伙伴后的，描述
        msg.description = "哔帮Bitband导游版，一个让你出团轻松赚钱的APP。";
        //设置发送出去后小伙伴会看到的图标
        msg.thumbData = WxUtil.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.mipmap.icon),true);

        req = new SendMessageToWX.Req();
        //以类型加时间戳作为本次请求的标识
        req.transaction = buildTransaction("webpage");
        req.message = msg;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tohdgz:
                startActivity(new Intent(this,InvitationActivity2.class));
                break;
            case R.id.yq_user:
                // Until initData has succeeded, a tap does nothing.
                if(data!=null){
                    shareUrl();
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    api.sendReq(req);
                }
                break;
            case R.id.yq_guide:
                // No data check here, since the guide message uses only fixed text and the invite
                // code.
                shareGuideUrl();
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
                break;
            case R.id.share_circle:
                if(data!=null){
                    shareUrl();
                    // Same message as the user invite, but posted to the timeline instead of a
                    // single chat.
                    req.scene =SendMessageToWX.Req.WXSceneTimeline;
                    api.sendReq(req);
                }

                break;
            default:

                break;
        }
    }

    private String buildTransaction(final String type) {
        // With type "webpage" and a clock reading of 123 this gives "webpage123"; a null type
        // gives just "123".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}

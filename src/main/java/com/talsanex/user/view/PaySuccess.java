/*
 * A dialog shown after a successful payment, offering a red-bag reward that can then be shared on
 * WeChat. Tapping yaoqianbao posts the order and session to /payOrderGetRedBag.do. On status "0",
 * the returned data becomes timeStamp, the share row is shown, and shareUrl builds the request.
 * The two share buttons only set the scene and send that request. Declining dismisses the dialog,
 * and both paths call the static closeAlert4 hooks.
 */
package com.talsanex.user.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsanex.user.MainActivity;
import com.talsanex.user.R;
import com.talsanex.user.activity.BaseActivity;
import com.talsanex.user.bean.User;
import com.talsanex.user.util.BitmapHelp;
import com.talsanex.user.util.Util;
import com.talsanex.user.util.WxUtil;
import com.lidroid.xutils.BitmapUtils;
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

public class PaySuccess extends AlertDialog implements
		View.OnClickListener {
	private Context mContext;
	private String orderMainId;
	private TextView address, name, bz, tv_cname, address2, phone, num, price, unit, topay, toorderdetail;
	private ImageView imageView;
	private ImageView hxb;
	private IWXAPI api;
	private Activity activity;
	private BitmapUtils bitmapUtils;
	private LinearLayout ll_share;
    private String imgurl;
    private String title;
    private String desc;
    private String type;
    private String dataid;
    private String biBang;
    private String sessionId;
	private String timeStamp;
	private User user;
	private static final int THUMB_SIZE = 150;
	public PaySuccess(Context context, String orderMainId) {
		super(context, R.style.DialogStyle);
		this.orderMainId = orderMainId;
		this.mContext = context;
		// The context must be an Activity, or this cast throws at construction.
		activity = (Activity) mContext;
		bitmapUtils = BitmapHelp.getBitmapUtils(mContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paysuccess);
		findViewById(R.id.yaoqianbao).setOnClickListener(this);
		findViewById(R.id.buyaoqianbao).setOnClickListener(this);
		ll_share=(LinearLayout) findViewById(R.id.share);
		findViewById(R.id.wechat).setOnClickListener(this);
        findViewById(R.id.wechat_circle).setOnClickListener(this);
        // sessionId, api and user are loaded at first show rather than in the constructor.
        sessionId = Util.getSharedPref(mContext, "sessionId");
        api = WXAPIFactory.createWXAPI(activity,
                "YOUR_WECHAT_APP_ID");
        String id = Util.getSharedPref(activity, "id");
		user = Util.getUser(activity, id);
	}
	private void shareUrl() {
    	WXWebpageObject webpage = new WXWebpageObject();
    	// timeStamp is the data value returned by the red-bag request, so this must run only after
    	// that reply is stored.
    	webpage.webpageUrl = "http://www.app-host.example/toGetRedBag.do?timeStamp="+timeStamp;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // user must be non-null here, or building the share request throws.
        msg.title = user.username+ "邀你领取哔帮红包";
        msg.description ="【极速海淘，一键必帮】全新国际导游极速帮带平台“哔帮”，邀你共同感受帮忙的快乐。";
        msg.thumbData = WxUtil.bmpToByteArray(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.icon), true);


        req = new SendMessageToWX.Req();
        // The id is "webpage" followed by the current milliseconds, for example "webpage1234".
        req.transaction = buildTransaction("webpage");
        req.message = msg;
    }

    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    /**
     * Stays null until a red-bag reply with status "0" runs shareUrl. The share buttons sit in the
     * row made visible only at that moment.
     */
    private SendMessageToWX.Req req;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yaoqianbao:
			// Both static closeAlert4 hooks run before the request is sent, whatever the server
			// answers.
			BaseActivity.closeAlert4();
			MainActivity.closeAlert4();
			RequestParams params = new RequestParams();
			params.addBodyParameter("sessionId", sessionId);
			params.addBodyParameter("orderMainNo", orderMainId);
			Util.postRequest(params, "/payOrderGetRedBag.do", new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						if("0".equals(jsonObject.optString("status"))){
							// The data field, for example "abc", becomes the link's ?timeStamp=abc
							// value.
							timeStamp=jsonObject.optString("data");
							 ll_share.setVisibility(View.VISIBLE);
							 // The share row is shown before the request is built. Both steps
							 // happen on the same callback, so a click cannot come between them.
							 shareUrl();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException e, String s) {
				}
			});
			break;
		case R.id.wechat:
            // Sends to a single chat; the same request is reused for each send.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
            break;
        case R.id.wechat_circle:
            // Posts the same request to the Moments feed instead.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
            break;
		case R.id.buyaoqianbao:
			// Declining closes this dialog first and then runs the same static hooks as accepting.
			this.dismiss();
			BaseActivity.closeAlert4();
		    MainActivity.closeAlert4();
			break;
		}
	}
}

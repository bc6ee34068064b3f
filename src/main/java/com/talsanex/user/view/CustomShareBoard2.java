/*
 * A popup with two buttons that share a prebuilt web-page invitation through WeChat. The
 * constructor creates the WeChat API and loads the current user, then inflates the view. initView
 * calls shareUrl, which builds one request holding the invitation link, title and app-icon
 * thumbnail. Each button click only sets the target scene on that request and sends it.
 */
package com.talsanex.user.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talsanex.user.R;
import com.talsanex.user.bean.User;
import com.talsanex.user.util.Util;
import com.talsanex.user.util.WxUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class CustomShareBoard2 extends PopupWindow implements View.OnClickListener {
    private IWXAPI api;
    private Activity mActivity;
    private String timeStamp;
    private String sessionId;
    private String biBang;
    private String desc;
    private String imgurl;
    private String title;
    private String type;
    private String dataid;
    private static final int THUMB_SIZE = 150;
	private final User user;
    /**
     * Built once during construction and reused by both buttons; only its scene changes between
     * sends.
     */
    private SendMessageToWX.Req req;
    public CustomShareBoard2(Activity activity, String timeStamp) {
        super(activity);
        this.mActivity = activity;
        api = WXAPIFactory.createWXAPI(mActivity,
                "YOUR_WECHAT_APP_ID");
        // timeStamp must be set before initView runs, because shareUrl puts it into the link.
        this.timeStamp = timeStamp;
        String id = Util.getSharedPref(activity, "id");
		// The user must resolve to a non-null object, because shareUrl reads user.username during
		// construction.
		user = Util.getUser(activity, id);
        initView(activity);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_board2, null);
        view.findViewById(R.id.wechat).setOnClickListener(this);
        view.findViewById(R.id.wechat_circle).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A background drawable together with focusable lets the popup close on an outside touch
        // or Back on older Android versions.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        sessionId = Util.getSharedPref(mActivity, "sessionId");
        shareUrl();
    }

    private void shareText() {
        WXTextObject textObj = new WXTextObject();
        textObj.text = "分享到朋友";

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = "分享到朋友";

        req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
    }

    private void shareImg() {
        Bitmap bmp = BitmapFactory.decodeFile("http://www.app-host.example" + imgurl);
        WXImageObject imageObject = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = WxUtil.bmpToByteArray(thumbBmp, true);
        msg.description = desc;
        msg.title = title;

        req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
    }

    private void shareUrl() {
        WXWebpageObject webpage = new WXWebpageObject();
    	// The timeStamp is appended as a query value: "123" gives a link ending in ?timeStamp=123.
    	webpage.webpageUrl = "http://www.app-host.example/toGetRedBag.do?timeStamp="+timeStamp;
        WXMediaMessage msg = new WXMediaMessage(webpage);
    	msg.title = user.username+ "邀你领取哔帮红包";
        msg.description ="【极速海淘，一键必帮】全新国际导游极速帮带平台“哔帮”，邀你共同感受帮忙的快乐。";
        // The thumbnail is decoded from the app icon resource and converted to bytes by WxUtil.
        msg.thumbData = WxUtil.bmpToByteArray(BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.icon), true);


        req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechat:
                // WXSceneSession sends to a single chat.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                // Because the request is reused, a second send carries the same transaction id as
                // the first.
                api.sendReq(req);
                break;
            case R.id.wechat_circle:
                // WXSceneTimeline posts to the user's Moments feed.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
                break;
        }
    }

    private String buildTransaction(final String type) {
        // The id is the type followed by the current milliseconds, so "webpage" at 1234 ms gives
        // "webpage1234". A null type gives just the milliseconds.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}

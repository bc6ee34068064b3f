package com.talsanex.user.view;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talsanex.user.R;
import com.talsanex.user.util.WxUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Popup that shares a post (type "4"; last argument "1" for a log) or a live zone (type "3") as a web
 * page link to a WeChat chat or to Moments.
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {
    private IWXAPI api;
    private SendMessageToWX.Req req;

    // imgurl is not downloaded: the thumb is the app icon, as in CustomShareBoard2
    public CustomShareBoard(Activity activity, String desc, String title, String imgurl, String dataid, String type, String biBang) {
        super(activity);
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_board, null);
        view.findViewById(R.id.wechat).setOnClickListener(this);
        view.findViewById(R.id.wechat_circle).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // needed for outside touches and the back key to dismiss the popup
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://www.app-host.example/toShareDetail.do?id=" + dataid + "&type=" + type + "&log=" + biBang;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        msg.thumbData = WxUtil.bmpToByteArray(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.icon), true);
        req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
    }

    @Override
    public void onClick(View v) {
        req.scene = v.getId() == R.id.wechat ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
        dismiss();
    }
}

// Stand-in for the old WeChat SDK (outside code not served by any registry): no WeChat here. registerApp and
// sendReq answer true, and the last request sent is kept in lastRequest for a test to read. A sign-in request
// is answered as WeChat does, by starting the app's <package>.wxapi.WXEntryActivity with the answer: a code
// and the request's state when the system property talsanex.wechat names an account ("openid,nickname,headUrl"),
// or a cancel when it is unset. The code is that account in URL-safe Base64, which the backend stand-in's
// WeChat service reads back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.nio.charset.StandardCharsets;

public class WXAPIFactory {
    /** The last request any IWXAPI was given. */
    public static volatile BaseReq lastRequest;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastRequest = req;
                if (req instanceof SendAuth.Req) {
                    String account = System.getProperty("talsanex.wechat", "");
                    Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                            .putExtra("errCode", account.isEmpty() ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK)
                            .putExtra("state", ((SendAuth.Req) req).state);
                    if (!account.isEmpty()) {
                        answer.putExtra("code", Base64.encodeToString(account.getBytes(StandardCharsets.UTF_8),
                                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
                    }
                    context.startActivity(answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("errCode")) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra("errCode", 0);
                resp.code = intent.getStringExtra("code");
                resp.state = intent.getStringExtra("state");
                handler.onResp(resp);
                return true;
            }
        };
    }
}

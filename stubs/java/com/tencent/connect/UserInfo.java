// Stand-in for the QQ SDK (outside code not served by any registry): the QQ profile, answered on the main thread
// from the system property talsanex.qq = "openid,token,expiresSeconds,nickname,avatarUrl" (cancel when unset).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        String[] p = Tencent.setting();
        JSONObject json = null;
        if (p != null && p.length == 5) {
            try {
                json = new JSONObject().put("nickname", p[3]).put("figureurl_qq_1", p[4]);
            } catch (JSONException e) {
                json = null;
            }
        }
        Tencent.answer(listener, p, json);
    }
}

// Stand-in for the QQ SDK (outside code not served by any registry): the QQ profile, answered on the main thread
// from the system property talsanex.qq = "openid,token,expiresSeconds,nickname,avatarUrl" (cancel when unset).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        Tencent.answer(listener, 3, "nickname", "figureurl_qq_1");
    }
}

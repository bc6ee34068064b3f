// Stand-in for the QQ SDK (outside code not served by any registry): no QQ here; login answers, on the main thread,
// with the identity in the system property talsanex.qq = "openid,token,expiresSeconds,nickname,avatarUrl",
// or cancels when it is unset.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    private String openId;
    private String accessToken;
    private long expiresAt;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** expiresIn: seconds from now. */
    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        try {
            expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn.trim()) * 1000L;
        } catch (RuntimeException e) {
            expiresAt = 0;
        }
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && accessToken.trim().length() > 0 && openId != null && openId.length() > 0
                && System.currentTimeMillis() < expiresAt;
    }

    public QQToken getQQToken() {
        return new QQToken();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        answer(listener, 0, "openid", "access_token", "expires_in");
    }

    /** Calls back on the main thread: cancel when talsanex.qq is unset, else keys[i] = its part number first + i. */
    public static void answer(final IUiListener listener, final int first, final String... keys) {
        String s = System.getProperty("talsanex.qq", "");
        final String[] parts = s.isEmpty() ? null : s.split(",", 5);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (parts == null) {
                    listener.onCancel();
                    return;
                }
                Map<String, String> json = new HashMap<String, String>();
                for (int i = 0; i < keys.length; i++) {
                    json.put(keys[i], parts[first + i]);
                }
                listener.onComplete(new JSONObject(json));
            }
        });
    }
}

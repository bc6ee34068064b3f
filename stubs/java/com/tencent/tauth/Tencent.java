// Stand-in for the QQ SDK (outside code not served by any registry): no QQ here; login answers, on the main thread,
// with the identity in the system property talsanex.qq = "openid,token,expiresSeconds,nickname,avatarUrl",
// or cancels when it is unset.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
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
        return new QQToken(appId, openId, accessToken);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        String[] p = setting();
        JSONObject json = null;
        if (p != null && p.length >= 3) {
            try {
                json = new JSONObject().put("openid", p[0]).put("access_token", p[1]);
                try {
                    json.put("expires_in", Long.parseLong(p[2].trim()));
                } catch (NumberFormatException e) {
                    json.put("expires_in", p[2]);
                }
            } catch (JSONException e) {
                json = null;
            }
        }
        answer(listener, p, json);
    }

    /** The setting split into its five parts, or null when unset. */
    public static String[] setting() {
        String s = System.getProperty("talsanex.qq", "");
        return s.length() == 0 ? null : s.split(",", 5);
    }

    /** Calls back on the main thread: cancel when unset, an error when json is null, else the answer. */
    public static void answer(final IUiListener listener, final String[] setting, final JSONObject json) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (setting == null) {
                    listener.onCancel();
                } else if (json == null) {
                    listener.onError(new UiError(-1, "talsanex.qq is malformed"));
                } else {
                    listener.onComplete(json);
                }
            }
        });
    }
}

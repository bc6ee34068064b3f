// Stand-in for the QQ SDK (outside code not served by any registry): the signed-in QQ identity.
package com.tencent.connect.auth;

public class QQToken {
    public final String appId;
    public final String openId;
    public final String accessToken;

    public QQToken(String appId, String openId, String accessToken) {
        this.appId = appId;
        this.openId = openId;
        this.accessToken = accessToken;
    }
}

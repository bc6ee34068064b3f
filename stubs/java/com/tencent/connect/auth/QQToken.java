// Stand-in for the QQ SDK (outside code not served by any registry): the signed-in QQ identity, which the stand-in's
// UserInfo does not need.
package com.tencent.connect.auth;

public class QQToken {
}

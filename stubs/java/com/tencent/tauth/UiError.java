// Stand-in for the QQ SDK (outside code not served by any registry): why a QQ call failed (the stand-in never fails).
package com.tencent.tauth;

public class UiError {
}

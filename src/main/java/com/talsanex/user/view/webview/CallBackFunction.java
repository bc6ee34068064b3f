/*
 * Single-method callback that receives a string reply.
 */
package com.talsanex.user.view.webview;

public interface CallBackFunction {
    void onCallBack(String data);
}

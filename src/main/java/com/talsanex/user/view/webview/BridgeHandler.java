package com.talsanex.user.view.webview;

public interface BridgeHandler {

    /**
     *
     * @param data
     *            Java层收到的来自js的消息
     * @param function
     *            Java层回传给js的消息
     *
     */
    void handler(String data, CallBackFunction function);

}

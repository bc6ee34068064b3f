/*
 * Contract for sending string messages to JavaScript, with an optional callback for the response.
 */
package com.talsanex.user.view.webview;

public interface WebViewJavascriptBridge {

    /**
     * 发送消息给js
     */
    void send(String data);

    /**
     * 发送消息给js
     */
    void send(String data, CallBackFunction responseCallback);

}

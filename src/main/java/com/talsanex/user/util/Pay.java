/*
 * Builds an Alipay order string of quoted key=value pairs from the arguments and runs PayTask on a
 * new thread. The raw result string is posted to the handler as message what 3, for Result to
 * parse. orderno and price are kept on the instance, and the first constructor argument is not
 * stored.
 */
package com.talsanex.user.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Alipay payment: builds the order string and pays on a worker thread; the handler gets
 * what=3 with the raw result string.
 */
public class Pay {

    private static final int SDK_PAY_FLAG = 3;

    public String orderno;
    public String price;
    private Activity activity;
    private Handler handler;

    public Pay(Activity context, Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void zhifubao(String subject, String body, String price, String orderno, String notifyurl) {
        this.orderno = orderno;
        this.price = price;
        final String orderInfo = "out_trade_no=\"" + orderno + "\"&subject=\"" + subject
                + "\"&body=\"" + body + "\"&total_fee=\"" + price + "\"&notify_url=\"" + notifyurl + "\"";
        // The pay call runs on this worker thread, so its result comes back through the handler
        // instead of being returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // sendMessage queues the message on the handler's own looper, which is where the
                // caller reads the result.
                handler.sendMessage(msg);
            }
        }).start();
    }
}

// Stand-in for the Alipay SDK (outside code not served by any registry): no payment service here, so every
// payment answers unpaid (resultStatus 6001, cancelled by the user).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Answers in the SDK's result format; the caller runs it off the main thread. */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={payment cancelled: no payment service};result={}";
    }
}

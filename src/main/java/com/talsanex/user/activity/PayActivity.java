/*
 * Prepares a payment for one order, starts it, and then reports the outcome to the server. When
 * tag is "1", onCreate gets the order's subject, body, price, notify URL and order number by
 * posting orderMainNo to /getPayOrderNo.do; otherwise it parses them from the orderinfo extra. The
 * Pay helper is created only after those fields are set. A tap on the zhifubao view passes the
 * fields to Pay, whose result arrives at mHandler. mHandler forwards it to zhifuFinish, which
 * posts it to /rechargeCompletion.do and opens the web screen with the order number that comes
 * back.
 */
package com.talsanex.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talsanex.user.R;
import com.talsanex.user.util.Pay;
import com.talsanex.user.util.Result;
import com.talsanex.user.util.Util;
import com.talsanex.user.view.PayError;
import com.talsanex.user.view.PaySuccess;
import com.talsanex.user.webview.MyWebActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页
 */
public class PayActivity extends BaseActivity {   //支付宝支付
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * The only message code mHandler acts on; a payment result arrives under it with the raw
	 * result string in msg.obj.
	 */
	private static final int SDK_PAY_FLAG = 3;
	private TextView tv_money;
	/**
	 * Starts empty so initView can show just "￥" before the price is known.
	 */
	private String price = "";
	private String subject;
	private String body;
	private PaySuccess paySuccess;
	private PayError payError;
	private Pay pay;
	private String notifyurl;
	private String oderno;
	private String orderinfo;
	private String sessionId;
	private String s;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		s = getIntent().getStringExtra("orderinfo");
		sessionId = Util.getSharedPref(this, "sessionId");
		String tag = getIntent().getStringExtra("tag");
		String orderMainNo = getIntent().getStringExtra("orderMainNo");
		// Tag "1" fetches the order details from the server by orderMainNo; any other tag expects
		// them as JSON in the orderinfo extra.
		if("1".equals(tag)){
			RequestParams params = new RequestParams();
			params.addBodyParameter("quitePay", "quitePay");
			params.addBodyParameter("orderMainNo", orderMainNo);
			params.addBodyParameter("sessionId", sessionId);
			Util.postRequest(params, "/getPayOrderNo.do", new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						String status = jsonObject.optString("status");
						if("0".equals(status)){
							orderinfo = jsonObject.optString("data");
							JSONObject data = jsonObject.optJSONObject("data");
							body = data.optString("body");
							price = data.optString("price");
							// This path updates tv_money itself, because the response arrives
							// after initView has already shown the empty price.
							tv_money.setText("￥"+price);
							notifyurl = data.optString("notifyurl");
							subject = data.optString("subject");
							oderno = data.optString("orderno");
							// pay stays null until the order fields are known, so onClick ignores
							// taps until then; a non-"0" status or a parse error leaves it null.
							pay = new Pay(PayActivity.this, PayActivity.this, mHandler);
						}else{
							Util.getToast(PayActivity.this,jsonObject.optString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(HttpException e, String s) {

				}
			});
		}else{
			// orderinfo keeps the raw JSON so zhifuFinish can pass it on to the web screen.
			orderinfo = s;
			try {
				JSONObject jsonObject = new JSONObject(s);
				body = jsonObject.optString("body");
				price = jsonObject.optString("price");
				notifyurl = jsonObject.optString("notifyurl");
				subject = jsonObject.optString("subject");
				oderno = jsonObject.optString("orderno");
				pay = new Pay(PayActivity.this, PayActivity.this, mHandler);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// On the local path the fields are parsed synchronously before this call, so the amount
		// shows at once.
		initView();
	}
	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("支付");
		tv_money = (TextView) findViewById(R.id.money);
		findViewById(R.id.zhifubao).setOnClickListener(this);
		tv_money.setText("￥"+price);
	}
    /**
     * 商家服务器验证
     *
     * @param resultStatus	支付结果状态码
     * @param out_trade_no	商户订单号
     * @param price			支付金额
     */
    public void zhifuFinish(final String resultStatus, String out_trade_no, String price) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("resultStatus", resultStatus);
		params.addBodyParameter("out_trade_no", out_trade_no);
		params.addBodyParameter("price", price);
		Util.postRequest(params, "/rechargeCompletion.do", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// The response's data string is taken as the order main number for the web
					// screen; resultStatus is final so this callback can read it.
					String orderMainNo = jsonObject.optString("data");
					startActivity(new Intent(PayActivity.this,MyWebActivity.class)
							                      .putExtra("orderMainNo",orderMainNo)
																.putExtra("tag","5")
					                      .putExtra("resultStatus",resultStatus)
														.putExtra("orderinfo",orderinfo));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
			}
		});
    }
	private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")  
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {  
                case SDK_PAY_FLAG: {
                	Result resultObj = new Result((String) msg.obj);
                	String resultStatus = resultObj.resultStatus;
                	// The server is told of every result, whatever the status, using the order
                	// number and price held by pay rather than by the activity.
                	zhifuFinish(resultStatus, pay.orderno, pay.price);
				    if (TextUtils.equals(resultStatus, "9000")) {
                    } else {
                    	if (TextUtils.equals(resultStatus, "8000")){  
                    	} else if (TextUtils.equals(resultStatus, "4000")) {
                    	} else if (TextUtils.equals(resultStatus, "6001")) {  
                    	} else {  
                    	}  
                    }
                    break;  
                }  
                default:  
                    break;  
            }  
        };  
    };
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.zhifubao:
				// Guards against taps before the order fields are loaded.
				if(pay!=null){
					pay.zhifubao(subject,body,price,oderno,notifyurl);
				}
				break;
		}
	}

}

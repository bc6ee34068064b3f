/*
 * A dialog shown after a failed payment. It offers to retry payment or to return to the order. The
 * retry button asks /getPayOrderNo.do for a new pay order. On success it opens PayActivity for the
 * same order number. zhifuFinish separately posts a payment result status, trade number and price
 * to /rechargeCompletion.do.
 */
package com.talsanex.user.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsanex.user.R;
import com.talsanex.user.activity.PayActivity;
import com.talsanex.user.util.BitmapHelp;
import com.talsanex.user.util.Pay;
import com.talsanex.user.util.Result;
import com.talsanex.user.util.Util;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class PayError extends AlertDialog implements
		View.OnClickListener {
	private static final int SDK_CHECK_FLAG = 2;
	private static final int SDK_PAY_FLAG = 3;
	private Context mContext;
	private PayError payError;
	private String orderMainNo;
	private Pay pay;
	private TextView address, name, bz, tv_cname, address2, phone, num, price, unit, topay, toorderdetail;
	private ImageView imageView;
	private ImageView hxb;
	private Activity activity;
	private BitmapUtils bitmapUtils;

	/**
	 * The context must be an Activity, because of the cast below.
	 */
	public PayError(Context context, String orderMainNo) {
		super(context, R.style.DialogStyle);
		this.orderMainNo = orderMainNo;
		this.mContext = context;
		activity = (Activity) mContext;
		bitmapUtils = BitmapHelp.getBitmapUtils(mContext);
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;
				zhifuFinish(resultStatus, pay.orderno, pay.price);
				// 各状态码目前均不做额外处理
				if (TextUtils.equals(resultStatus, "9000")) {
				} else if (TextUtils.equals(resultStatus, "8000")) {
				} else if (TextUtils.equals(resultStatus, "4000")) {
				} else if (TextUtils.equals(resultStatus, "6001")) {
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
	};


	//支付完成
	public void zhifuFinish(String resultStatus,String out_trade_no,String price){
		// This is a one-way report: both callbacks are empty, so neither the server reply nor a
		// failure reaches the caller.
		RequestParams params = new RequestParams();
		params.addBodyParameter("resultStatus", resultStatus);
		params.addBodyParameter("out_trade_no", out_trade_no);
		params.addBodyParameter("price", price);
		Util.postRequest(params, "/rechargeCompletion.do", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}

			@Override
			public void onFailure(HttpException e, String s) {
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payfail);
		// Only these two views are wired; the fields for address, price and similar are never
		// bound here.
		findViewById(R.id.toorder).setOnClickListener(this);
		findViewById(R.id.topay).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topay:
			RequestParams params = new RequestParams();
			params.addBodyParameter("orderMainNo", orderMainNo);
			// quitePay is sent with a fixed value, alongside the order number and the session id
			// read at click time.
			params.addBodyParameter("quitePay", "quitePay");
			params.addBodyParameter("sessionId", Util.getSharedPref(mContext, "sessionId"));
			Util.postRequest(params, "/getPayOrderNo.do", new RequestCallBack<String>() {
				@SuppressWarnings("unused")
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						// Status "0" starts PayActivity with tag "1" for the same order. Any other
						// status toasts the server's msg.
						if ("0".equals(jsonObject.optString("status"))) {
							// This runs after the dialog has already been dismissed, so it starts
							// the activity from the stored context rather than the dialog.
							mContext.startActivity(new Intent(mContext, PayActivity.class).putExtra("tag", "1").putExtra("orderMainNo", orderMainNo));
						} else {
							Util.getToast(mContext, jsonObject.optString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException e, String s) {
				}
			});
			// Dismissal happens right away, before the reply arrives. A network failure therefore
			// closes the dialog without any message.
			this.dismiss();
			break;
		case R.id.toorder:
			this.dismiss();
			break;
		}
	}
}

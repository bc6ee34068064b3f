/*
 * Shows a guide's profile and the order summary from the Pingjia extra, and submits the user's
 * star rating and comment for that order. onCreate reads the extra and session id, then initView
 * fills the views from it, so the activity needs that extra before initView runs. onClick routes
 * taps on submit, on the agree label and on two links that open the web screen with different
 * tags. Submitting posts the rating, trimmed comment, order number, session and share-circle flag
 * to /carryOrderform.do. On status "0" it opens the web screen with tag "30" and closes this
 * screen.
 */
package com.talsanex.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.bean.Pingjia;
import com.talsanex.user.util.Util;
import com.talsanex.user.webview.MyWebActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PingjiaActivity extends Activity implements View.OnClickListener {
	private TextView submit;
	private TextView ts;
	private Activity activity;
	private RatingBar ratingbar;
	private TextView paymoney;
	private RatingBar pingjia;
	private TextView lxkf;
	private TextView tv_rate;
	private EditText comtent;
	private TextView finish_order;
	private String sessionId;
	private Context mContext;
	private Map<String, String> map;
	private Pingjia pingjia1;
	private ImageView g_head;
	private TextView g_name;
	private CheckBox isagree;
	private TextView tv_isagree;
	/**
	 * Set to "1" when the agree box is checked at submit time, else "0", and sent as
	 * savedInShareCircle.
	 */
	private String savedInShareCircle = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_alert5);
		pingjia1 = (Pingjia) getIntent().getSerializableExtra("pingjia");
		sessionId = Util.getSharedPref(this, "sessionId");
		this.mContext = this;
		initView();
	}
	private void initView() {
		g_head = (ImageView) findViewById(R.id.g_head);
		paymoney = (TextView) findViewById(R.id.paymoney);
		g_name = (TextView) findViewById(R.id.g_name);
		ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		pingjia = (RatingBar) findViewById(R.id.pingjia);
		tv_rate = (TextView) findViewById(R.id.tv_rate);
		finish_order = (TextView) findViewById(R.id.finish_order);
		ts = (TextView) findViewById(R.id.ts);
		submit = (TextView) findViewById(R.id.submit);
		lxkf = (TextView) findViewById(R.id.lxkf);
		ts.setOnClickListener(this);
		submit.setOnClickListener(this);
		lxkf.setOnClickListener(this);
		comtent = (EditText) findViewById(R.id.comtent);
		isagree = (CheckBox) findViewById(R.id.isagree);
		tv_isagree = (TextView) findViewById(R.id.tv_isagree);
		tv_isagree.setOnClickListener(this);
		comtent.setOnClickListener(this);
		MyApplication.bitmapUtils.display(g_head,"http://www.app-server.example"+pingjia1.head_photo);
		paymoney.setText("￥"+pingjia1.totalAmount);
		tv_rate.setText(pingjia1.evaluate_score);
		// The same score string is shown as text and parsed for the bar; a non-numeric value
		// throws NumberFormatException here.
		ratingbar.setRating(Float.parseFloat(pingjia1.evaluate_score));
		g_name.setText(pingjia1.real_name);
		finish_order.setText("已完成  " + pingjia1.scoreCount + "单");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			if(isagree.isChecked()){
				savedInShareCircle = "1";
			}else{
				savedInShareCircle = "0";
			}
			Float numstart = pingjia.getRating();
			// A rating of 0 means no star was chosen, so the request is held back and a toast asks
			// the user to rate the guide.
			if (numstart == 0) {
				Util.getToast(mContext, "请对导游进行打分");
			} else {
				String coment = comtent.getText().toString().trim();
				RequestParams params = new RequestParams();
				params.addBodyParameter("commentcontent", coment);
				// Sent in Float's text form, e.g. 4.5 stars become "4.5" and 3 stars become "3.0".
				params.addBodyParameter("evaluate_score", numstart + "");
				params.addBodyParameter("orderMainNo",pingjia1.orderMainNo);
				params.addBodyParameter("sessionId",sessionId);
				params.addBodyParameter("savedInShareCircle",savedInShareCircle);
				Util.postRequest(params, "/carryOrderform.do", new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String status = jsonObject.optString("status");
							if("0".equals(status)){
								mContext.startActivity(new Intent(mContext,MyWebActivity.class)
										                       .putExtra("tag","30").putExtra("orderMainNo",pingjia1.orderMainNo));
								finish();
							}
							// The server message is toasted for any parsed response, success or
							// not; on success it shows after finish has been called.
							Util.getToast(mContext,jsonObject.optString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException e, String s) {

					}
				});
			}
			break;
		case R.id.tv_isagree:
			// Tapping the label toggles the box, so the text acts like part of the checkbox.
			if(isagree.isChecked()){
				isagree.setChecked(false);
			}else{
				isagree.setChecked(true);
			}
			break;
		case R.id.lxkf:
			mContext.startActivity(new Intent(mContext,MyWebActivity.class).putExtra("tag","17"));
			break;
		case R.id.ts:
			// Passes the order number under the orderMainId key, unlike the orderMainNo key used
			// for submit.
			mContext.startActivity(new Intent(mContext,MyWebActivity.class).putExtra("tag","21").putExtra("orderMainId",pingjia1.orderMainNo));
			break;
		}
	}
}

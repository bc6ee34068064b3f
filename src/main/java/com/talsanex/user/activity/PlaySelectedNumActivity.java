/*
 * Shows one item passed in by intent, lets the user pick a quantity, and places an order for it.
 * onCreate reads the PlayQuan extra and fills the views. onClick keeps num, and the tv_num label
 * that shows it, within the stock limit. toBuy posts that num with the item id to the order
 * endpoint and, on success, opens the order web page with the returned order number.
 */
package com.talsanex.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsanex.user.MyApplication;
import com.talsanex.user.R;
import com.talsanex.user.bean.PlayQuan;
import com.talsanex.user.util.Util;
import com.talsanex.user.webview.MyWebActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaySelectedNumActivity extends BaseActivity {

	private PlayQuan playQuan;
	/**
	 * Chosen quantity; it starts at 1 and the minus button never takes it below 1.
	 */
	private int num = 1;
	private TextView tv_num;
	/**
	 * Upper bound taken from the item's stock; a value of 0 or less turns the cap off in onClick.
	 */
	private int maxPurchaseNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playselectnum);
		
		// The extra must be present, because every line below reads playQuan without a null check.
		playQuan = (PlayQuan) getIntent().getSerializableExtra("bibiquan");
		
		findViewById(R.id.buy).setOnClickListener(this);
		
		ImageView iv_img = (ImageView) findViewById(R.id.img);
		TextView tv_by = (TextView) findViewById(R.id.by);
		TextView tv_hs = (TextView) findViewById(R.id.hs);
		TextView tv_desc = (TextView) findViewById(R.id.desc);
		tv_num = (TextView) findViewById(R.id.num);
		TextView tv_sm = (TextView) findViewById(R.id.sm);
		TextView tv_price = (TextView) findViewById(R.id.price);
		TextView tv_kc = (TextView) findViewById(R.id.kc);
		findViewById(R.id.jia).setOnClickListener(this);
		findViewById(R.id.jian).setOnClickListener(this);
		findViewById(R.id.hint).setOnClickListener(this);

		if ("1".equals(playQuan.isExpressFeeIncluded)) {
			tv_by.setVisibility(View.VISIBLE);
		} else {
			tv_by.setVisibility(View.GONE);
		}
		
		if ("1".equals(playQuan.isTaxIncluded)) {
			tv_hs.setVisibility(View.VISIBLE);
		} else {
			tv_hs.setVisibility(View.GONE);
		}
		
		// imgUrls may hold several comma-separated paths; only the first is loaded, prefixed with
		// the server host, so "/a.jpg,/b.jpg" loads "/a.jpg".
		String imgUrls = playQuan.imgUrls;
		if (imgUrls != null && imgUrls.length() > 0) {
			String [] imgurl = imgUrls.split(",");
			MyApplication.bitmapUtils.display(iv_img, "http://www.appserver.example" + imgurl[0]);
		}
		
		tv_desc.setText(playQuan.describe);
		tv_price.setText("￥" + playQuan.afterDiscountPrice);
		
		// stock must be an integer string, otherwise Integer.parseInt throws and the screen fails
		// to open.
		maxPurchaseNumber = Integer.parseInt(playQuan.stock);
		tv_kc.setText("库存：" + maxPurchaseNumber + "件");
		tv_sm.setText("附加说明：" + playQuan.remark);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.hint:
			finish();
			break;
		case R.id.jia:
			// With stock "3", taps take num 1, 2, 3 and then stop; with stock "0" there is no cap
			// at all.
			if (maxPurchaseNumber > 0 && num >= maxPurchaseNumber) {
				break;
			}
			
			num++;
			tv_num.setText("" + num);
			break;
		case R.id.jian:
			if (num != 1) {
				num--;
				tv_num.setText("" + num);
			}
			break;
		case R.id.buy:
			toBuy(this, playQuan.id);
			break;
		default:
			break;
		}
	}

	public void toBuy(final Context context, String zbid) {
		
		String sessionId = Util.getSharedPref(context, "sessionId");
		RequestParams params = new RequestParams();
		
		// The item id is sent as liveZoneId, with order type "3" and the current num; the session
		// id comes from shared preferences.
		params.addBodyParameter("liveZoneId", zbid);
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("orderType", "3");
		params.addBodyParameter("num", "" + num);
		
		Util.postRequest(params, "/generate_order.do",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject object;
						try {
							object = new JSONObject(responseInfo.result);
							// Only status "0" opens the web page, tagged "30", with the order
							// number taken from data; the server's msg is toasted whatever the
							// status.
							if ("0".equals(object.optString("status"))) {
								String orderMainNo = object.optString("data");
								context.startActivity(new Intent(context,
										MyWebActivity.class).putExtra("tag", "30").putExtra("orderMainNo", orderMainNo));
							}
							Util.getToast(context, object.optString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {

					}
				});
	}
}

/*
 * Shows a rating dialog for a finished order and sends the rating to the server. The constructor
 * stores the order map and reads the session id. onCreate fills the header from the map's
 * totalAmount, evaluate_score, real_name and scoreCount entries. onClick posts the star rating,
 * comment text and share-circle flag to /carryOrderform.do. It can also open the web screen for
 * the two help links.
 */
package com.talsanex.user.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talsanex.user.R;
import com.talsanex.user.util.Util;
import com.talsanex.user.webview.MyWebActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomAlertDialog5 extends AlertDialog implements View.OnClickListener {

	private Context mContext;
	private CheckBox isagree;
	private RatingBar ratingbar;
	private EditText comtent;
	private TextView lxkf;
	private String sessionId;
	/**
	 * Order data supplied by the caller, read by key. orderMainNo is later sent with the rating
	 * and passed to the "ts" web page.
	 */
	private Map<String, String> map;
	private Activity activity;
	private TextView g_name,finish_order,tv_isagree,submit,ts,paymoney,tv_rate;
	private RatingBar pingjia;
	private ImageView g_head;
	/**
	 * Sent as "1" or "0". It is recomputed from the checkbox on every submit, so the default only
	 * matters before the first submit.
	 */
	private String savedInShareCircle="0";
	public CustomAlertDialog5(Context context,Map<String, String> map) {
		super(context, R.style.DialogStyle);
		mContext = context;
		// The context must be an Activity, or this cast throws when the dialog is constructed.
		activity = (Activity) mContext;
		// Read once here, so a session id saved after construction is not picked up by this
		// dialog.
		sessionId = Util.getSharedPref(mContext, "sessionId");
		this.map=map;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_alert5);
		g_head=(ImageView) findViewById(R.id.g_head);
		
		paymoney=(TextView) findViewById(R.id.paymoney);
		
		g_name=(TextView) findViewById(R.id.g_name);
		ratingbar=(RatingBar) findViewById(R.id.ratingbar);
		pingjia=(RatingBar) findViewById(R.id.pingjia);
		tv_rate=(TextView) findViewById(R.id.tv_rate);
		
		finish_order=(TextView) findViewById(R.id.finish_order);
		ts=(TextView) findViewById(R.id.ts);
		submit=(TextView) findViewById(R.id.submit);
		lxkf=(TextView) findViewById(R.id.lxkf);
		ts.setOnClickListener(this);
		submit.setOnClickListener(this);
		lxkf.setOnClickListener(this);
		
		//评论内容
		comtent=(EditText) findViewById(R.id.comtent);
		
		isagree=(CheckBox) findViewById(R.id.isagree);
		tv_isagree=(TextView) findViewById(R.id.tv_isagree);
		tv_isagree.setOnClickListener(this);
		
		comtent.setOnClickListener(this);
		if(map.get("head_photo")!=null){
			
		}
			paymoney.setText("￥"+map.get("totalAmount"));
			tv_rate.setText(map.get("evaluate_score"));
			// evaluate_score must be a numeric string: "4.5" fills four and a half stars, while
			// null or non-numeric text throws out of onCreate.
			ratingbar.setRating(Float.parseFloat(map.get("evaluate_score")));
			g_name.setText(map.get("real_name"));
			finish_order.setText("已完成  "+map.get("scoreCount")+"单");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		
		case R.id.submit:
			//是否愿意将其分享到分享圈
			if(isagree.isChecked()){
				savedInShareCircle="1";
			}else{
				savedInShareCircle="0";
			}
			// pingjia is the bar the user fills in; ratingbar above only displays the stored
			// score.
			Float stars =pingjia.getRating();
			// Zero stars means the user has not rated. A toast asks for a rating and nothing is
			// sent.
			if(stars==0){
				Util.getToast(mContext, "请对导游进行打分");
				return;
			}
			String coment = comtent.getText().toString().trim();
			RequestParams params = new RequestParams();
			params.addBodyParameter("commentcontent", coment);
			// The Float is turned into text such as "4.0" for three stars.
			params.addBodyParameter("evaluate_score", ""+stars);
			params.addBodyParameter("orderMainNo", map.get("orderMainNo"));
			params.addBodyParameter("sessionId", sessionId);
			params.addBodyParameter("savedInShareCircle", savedInShareCircle);
			
			Util.postRequest(params, "/carryOrderform.do", new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject jsonObject =new JSONObject(responseInfo.result);
                        // Only status "0" closes the dialog. The server's msg is toasted in both
                        // cases, so a rejected rating leaves the dialog open with the reason
                        // shown.
                        if ("0".equals(jsonObject.optString("status"))) {
                        	dismiss();
						}
                        Util.getToast(mContext, jsonObject.optString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
				}

				// Network failure is ignored, leaving the dialog open so the user can submit
				// again.
				@Override
				public void onFailure(HttpException e, String s) {
				}
			});
			break;
		// Tapping the label toggles the checkbox. Its state is only read on the next submit.
		case R.id.tv_isagree:
			if(isagree.isChecked()){
				isagree.setChecked(false);
			}else{
				isagree.setChecked(true);
			}
			
			break;
		
		
		case R.id.comtent:
			Util.showSoft(mContext, comtent);
			break;
		case R.id.lxkf:
			// Both help links open the same web activity, and the "tag" extra picks the page.
			mContext.startActivity(new Intent(mContext, MyWebActivity.class).putExtra("tag", "17"));
			break;
		case R.id.ts:
			// The order number goes under the extra name orderMainId, though it comes from the
			// map's orderMainNo key.
			mContext.startActivity(new Intent(mContext, MyWebActivity.class).putExtra("tag", "21").putExtra("orderMainId", map.get("orderMainNo")));
			break;
		}
	}
}

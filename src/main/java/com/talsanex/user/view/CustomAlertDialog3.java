/*
 * Shows a commodity's picture, name, price with unit and introduction. The ok button sends the
 * commodity to AppointmentHelpActivity's static handler as message 4 and then dismisses. The close
 * button only dismisses.
 */
package com.talsanex.user.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsanex.user.R;
import com.talsanex.user.activity.AppointmentHelpActivity;
import com.talsanex.user.bean.Commodity;
import com.talsanex.user.util.BitmapHelp;

/**
 * One commodity. Choosing it hands it to AppointmentHelpActivity's handler (what 4), which
 * fills the order form with it.
 */
public class CustomAlertDialog3 extends AlertDialog implements View.OnClickListener {
	private Context mContext;
	private Commodity commodity;

	public CustomAlertDialog3(Context context, Commodity commodity) {
		super(context, R.style.DialogStyle);
		this.mContext = context;
		this.commodity = commodity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_alert3);
		// The picture URL is the shop host followed by the commodity's small_picture path.
		BitmapHelp.getBitmapUtils(mContext).display(findViewById(R.id.img), "http://www.shopserver.example" + commodity.small_picture);
		((TextView) findViewById(R.id.commodityName)).setText(commodity.commodity_name);
		((TextView) findViewById(R.id.commodityPrice)).setText(commodity.price + "(RMB)/" + commodity.unit);
		((TextView) findViewById(R.id.desc)).setText(commodity.introduction);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// With a null static handler no message is sent, but the dialog still closes.
		if (v.getId() == R.id.ok && AppointmentHelpActivity.handler != null) {
			// obtainMessage puts the commodity in obj, and sendToTarget queues it on the handler's
			// thread.
			AppointmentHelpActivity.handler.obtainMessage(4, commodity).sendToTarget();
		}
		dismiss();
	}
}

/*
 * Shows an unpaid order: picture, name, quantity with unit, total amount, message and delivery
 * address. The constructor registers the instance in BaseActivity.alert4 so it can be closed from
 * elsewhere. Only the pay button gets a listener, and it opens PayActivity with tag 1 and the
 * order's main number.
 */
package com.talsanex.user.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talsanex.user.R;
import com.talsanex.user.activity.BaseActivity;
import com.talsanex.user.activity.PayActivity;
import com.talsanex.user.bean.Order;
import com.talsanex.user.util.BitmapHelp;

/**
 * The user's unpaid order. Paying opens PayActivity; the dialog stays until the payment
 * succeeds (PaySuccess closes it through BaseActivity.closeAlert4).
 */
public class CustomAlertDialog4 extends AlertDialog implements View.OnClickListener {
	private Context mContext;
	private Order order;

	public CustomAlertDialog4(Context context, Order order) {
		super(context, R.style.DialogStyle);
		this.mContext = context;
		this.order = order;
		// Registered when constructed, before show(); a later instance replaces the reference.
		BaseActivity.alert4 = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_alert4);
		BitmapHelp.getBitmapUtils(mContext).display(findViewById(R.id.img), "http://www.shopserver.example" + order.img);
		((TextView) findViewById(R.id.name)).setText(order.name);
		((TextView) findViewById(R.id.num)).setText("x" + order.prodTotalNum + (order.unit == null ? "" : order.unit));
		((TextView) findViewById(R.id.price)).setText("￥" + order.totalAmount);
		((TextView) findViewById(R.id.bz)).setText(order.orderMessage);
		((TextView) findViewById(R.id.address)).setText(order.s_name + "  " + order.s_phone + "\n"
				+ order.province + order.city + order.area + order.s_address);
		findViewById(R.id.topay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog is not dismissed here, so it stays open behind PayActivity until closed
		// through alert4.
		mContext.startActivity(new Intent(mContext, PayActivity.class).putExtra("tag", "1").putExtra("orderMainNo", order.orderMainNo));
	}
}

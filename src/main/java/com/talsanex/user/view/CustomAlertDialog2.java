/*
 * Loads an image from the shop host plus the given path through the shared loader. Tapping the
 * image or the close button dismisses the dialog.
 */
package com.talsanex.user.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talsanex.user.R;
import com.talsanex.user.util.BitmapHelp;

/**
 * The picture MainActivity fetches for the home screen (data = its path). A tap closes it.
 */
public class CustomAlertDialog2 extends AlertDialog implements View.OnClickListener {
	private Context mContext;
	private String data;

	public CustomAlertDialog2(Context context, String data) {
		super(context, R.style.DialogStyle);
		this.mContext = context;
		this.data = data;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_alert2);
		ImageView img = (ImageView) findViewById(R.id.img);
		// data is appended to the host as is, so it is expected to begin with the path's leading
		// slash.
		BitmapHelp.getBitmapUtils(mContext).display(img, "http://www.shopserver.example" + data);
		// One listener serves both views, and onClick dismisses whichever one was tapped.
		img.setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}

/*
 * Shows one of five bundled images full screen with no title bar, chosen by the "tag" string
 * extra, and closes when the dismiss button is tapped.
 */
package com.talsanex.user.activity.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talsanex.user.R;

/**全屏显示图片**/
	public class FullImgActivity extends Activity{
	private int resid;
	private ImageView iv_img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tag = this.getIntent().getStringExtra("tag");
		// The no-title feature must be requested before setContentView, which is why it comes
		// first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_img);
		iv_img = (ImageView)findViewById(R.id.img);
		// A tag outside "1" to "5" leaves resid at its default 0.
		switch (tag) {
		case "1":
			resid = R.mipmap.aa;
			break;
		case "2":
			resid = R.mipmap.bb;
			break;
		case "3":
			resid = R.mipmap.cc;
			break;
		case "4":
			resid = R.mipmap.dd;
			break;
		case "5":
			resid = R.mipmap.ee;
			break;
		default:
			break;
		}
		iv_img.setImageResource(resid);
		findViewById(R.id.iknow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

/*
 * Pairs the miao value with the two TextViews timeTv and tobuy. The fields are package-private, so
 * code in the same package can reach them without the accessors.
 */
package com.talsanex.user.bean;

import android.widget.TextView;

/**
 * 倒计时bean类：剩余秒数及其显示控件
 */
public class CountdownBean {
	Long miao;
	TextView timeTv;
	TextView tobuy;

	/**
	 * Returns a boxed Long that is null until setMiao is called; unboxing that null throws
	 * NullPointerException.
	 */
	public Long getMiao() {
		return miao;
	}

	public void setMiao(Long miao) {
		this.miao = miao;
	}

	public TextView getTimeTv() {
		return timeTv;
	}

	public void setTimeTv(TextView timeTv) {
		this.timeTv = timeTv;
	}

	public TextView getTobuy() {
		return tobuy;
	}

	public void setTobuy(TextView tobuy) {
		this.tobuy = tobuy;
	}

}

/*
 * Holds one record with ids, type, status, amounts, title lines and a start and end time, all as
 * public Strings. Amount fields such as fullamount, mostmoney and amount must be parsed before any
 * arithmetic.
 */
package com.talsanex.user.bean;

public class Coupan {

	public String id;
	public String type;
	/**
	 * The times are text, so comparing them as Strings orders them correctly only if they share
	 * one fixed-width format.
	 */
	public String timeStamp;
	public String status;
	public String get_phone;
	public String fullamount;
	public String purpose;
	public String title;
	public String subtitle;
	public String mostmoney;
	public String amount;
	public String red_coupon_id;
	public String start_time;
	public String end_time;
	
	
	
	
	
	/**
	 * Assigns all fourteen arguments in declaration order, with no checks on format or range.
	 */
	public Coupan(String id, String type, String timeStamp, String status,
			String get_phone, String fullamount, String purpose, String title,
			String subtitle, String mostmoney, String amount,
			String red_coupon_id, String start_time, String end_time) {
		super();
		this.id = id;
		this.type = type;
		this.timeStamp = timeStamp;
		this.status = status;
		this.get_phone = get_phone;
		this.fullamount = fullamount;
		this.purpose = purpose;
		this.title = title;
		this.subtitle = subtitle;
		this.mostmoney = mostmoney;
		this.amount = amount;
		this.red_coupon_id = red_coupon_id;
		this.start_time = start_time;
		this.end_time = end_time;
	}


	/**
	 * Leaves every field null.
	 */
	public Coupan() {
	}

}

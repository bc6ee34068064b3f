/*
 * Holds one order: its main number, name, message, total amount, image, unit, pay status, order
 * type, product total, and a shipping address made of region parts, street, recipient name, phone
 * and postal code. It extends EntityBase, whose no-arg constructor runs first.
 */
package com.talsanex.user.bean;

public class Order extends EntityBase{
	
	public String name;
	public String orderMainNo;
	public String finehearthelp;
	public String orderMessage;
	/**
	 * totalAmount and prodTotalNum are Strings, so any sum or count must parse them first.
	 */
	public String totalAmount;
	public String img;
	public String unit;
	public String payStatus;
	/**
	 * Declared as province, area, city; the constructor takes area before city in the same way.
	 */
	public String province;
	public String area;
	public String city;
	public String s_address;
	public String s_name;
	public String s_phone;
	public String orderType;
	public String postalcode;
	public String prodTotalNum;
	
	
	
	
	/**
	 * Seventeen positional String arguments; swapping two of them still compiles, so the order
	 * must match exactly.
	 */
	public Order(String name, String orderMainNo, String finehearthelp,
			String orderMessage, String totalAmount, String img, String unit,
			String payStatus, String province, String area, String city,
			String s_address, String s_name, String s_phone, String orderType,
			String postalcode, String prodTotalNum) {
		super();
		this.name = name;
		this.orderMainNo = orderMainNo;
		this.finehearthelp = finehearthelp;
		this.orderMessage = orderMessage;
		this.totalAmount = totalAmount;
		this.img = img;
		this.unit = unit;
		this.payStatus = payStatus;
		this.province = province;
		this.area = area;
		this.city = city;
		this.s_address = s_address;
		this.s_name = s_name;
		this.s_phone = s_phone;
		this.orderType = orderType;
		this.postalcode = postalcode;
		this.prodTotalNum = prodTotalNum;
	}


	/**
	 * Leaves every field null.
	 */
	public Order() {
	}


}

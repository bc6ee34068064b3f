package com.talsanex.user.bean;

import java.io.Serializable;

/**
 * price and maxPurchaseNumber are Strings. imgList is one String, not a list, so any splitting is
 * left to the caller. Serializable, so a commodity page's arguments can carry the list.
 */
public class Commodity implements Serializable {

	public String id;
	public String small_picture;
	public String commodity_name;
	public String introduction;
	public String maxPurchaseNumber;
	public String commodityType;
	public String imgList;
	public String unit;
	public String price;
	public String country_name;
	public String national_flag;
	public String currencyUnit;
	
	

	public Commodity(String id, String small_picture, String commodity_name,
			String introduction, String maxPurchaseNumber,
			String commodityType, String imgList, String unit, String price,
			String country_name, String national_flag, String currencyUnit) {
		super();
		this.id = id;
		this.small_picture = small_picture;
		this.commodity_name = commodity_name;
		this.introduction = introduction;
		this.maxPurchaseNumber = maxPurchaseNumber;
		this.commodityType = commodityType;
		this.imgList = imgList;
		this.unit = unit;
		this.price = price;
		this.country_name = country_name;
		this.national_flag = national_flag;
		this.currencyUnit = currencyUnit;
	}

	
	public Commodity() {
		
	}
}

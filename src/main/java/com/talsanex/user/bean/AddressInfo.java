/*
 * Holds one address record as public Strings: region parts, street line, consignee, phone and id.
 */
package com.talsanex.user.bean;

public class AddressInfo {
	public String province;
	public String city;
	public String area;
	public String address;
	public String consignee;
	public String phone;
	public String id;
	
	
	
	
	
	/**
	 * The arguments are all Strings and taken by position, so swapping two of them, such as city
	 * and area, still compiles; id comes last.
	 */
	public AddressInfo(String province, String city, String area,
			String address, String consignee, String phone, String id) {
		super();
		this.province = province;
		this.city = city;
		this.area = area;
		this.address = address;
		this.consignee = consignee;
		this.phone = phone;
		this.id = id;
	}





	/**
	 * Every field starts null.
	 */
	public AddressInfo() {
	}

}

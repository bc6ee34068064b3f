/*
 * Holds a country's id, Chinese name and image URL as public Strings.
 */
package com.talsanex.user.bean;

public class Country {
	
	public String id;
	public String chinese_name;
	public String imgurl;
	
	
	public Country(String id, String chinese_name, String imgurl) {
		super();
		this.id = id;
		this.chinese_name = chinese_name;
		this.imgurl = imgurl;
	}
	
	
	/**
	 * Leaves all three fields null.
	 */
	public Country() {
		
	}

}

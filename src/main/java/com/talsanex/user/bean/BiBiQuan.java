/*
 * A flat record for one shared post: its text, tags, creation time, images, price, author name and
 * photo, praise and comment counts, a linked commodity, a country's id, flag and name, and a guide
 * id. Every field is a public String except comments, which holds Share_cricles_comment objects.
 * Unlike that element type, this class does not implement Serializable.
 */
package com.talsanex.user.bean;

import java.util.List;

public class BiBiQuan {
	
	public String id;
	public String content;
	public String circle_tag;
	public String create_time;
	public String secondImg;
	public String price;
	public String coverImg;
	public String user_name;
	/**
	 * Holds the list reference it is given, so changes made through either reference show in both;
	 * it is null after the no-arg constructor.
	 */
	public List<Share_cricles_comment> comments;
	public String user_headPhoto;
	public String commodityName;
	/**
	 * The counts are Strings, so adding one to a count means parsing it first, and
	 * Integer.parseInt throws NumberFormatException on non-numeric text.
	 */
	public String praisecount;
	public String commentcount;
	public String location_country;
	public String activity_tag;
	public String commodityId;
	public String commodityImg;
	public String has_praised;
	public String countryinfoId;
	public String country_flag;
	public String country_name;
	public String guide_id;
	
	
	
	
	
	/**
	 * Assigns each of the 22 arguments to the field of the same name, in declaration order.
	 */
	public BiBiQuan(String id, String content, String circle_tag,
			String create_time, String secondImg, String price,
			String coverImg, String user_name,
			List<Share_cricles_comment> comments, String user_headPhoto,
			String commodityName, String praisecount, String commentcount,
			String location_country, String activity_tag, String commodityId,
			String commodityImg, String has_praised, String countryinfoId,
			String country_flag, String country_name, String guide_id) {
		super();
		this.id = id;
		this.content = content;
		this.circle_tag = circle_tag;
		this.create_time = create_time;
		this.secondImg = secondImg;
		this.price = price;
		this.coverImg = coverImg;
		this.user_name = user_name;
		this.comments = comments;
		this.user_headPhoto = user_headPhoto;
		this.commodityName = commodityName;
		this.praisecount = praisecount;
		this.commentcount = commentcount;
		this.location_country = location_country;
		this.activity_tag = activity_tag;
		this.commodityId = commodityId;
		this.commodityImg = commodityImg;
		this.has_praised = has_praised;
		this.countryinfoId = countryinfoId;
		this.country_flag = country_flag;
		this.country_name = country_name;
		this.guide_id = guide_id;
	}

	/**
	 * Leaves every field null, including the comments list.
	 */
	public BiBiQuan() {
		super();
	}

	
	
	
	
	
	
	
	
	
}

/*
 * A flat record that joins a user post (content, praise count, images, creation time), a guide's
 * profile (id, name, photo, score, order count, friend flag), a journey's cities and dates, and a
 * country's id, flag and name. Field types are mixed: ids and counts are ints, guideScore is a
 * float, and the rest are Strings.
 */
package com.talsanex.user.bean;

public class BiBangDailyVo {
	
	/**
	 * Starts as an empty string, so a bean made with the no-arg constructor has non-null content;
	 * the full constructor replaces it with whatever is passed, null included.
	 */
	public String content = "";
	/**
	 * Stays zero until set; the full constructor overwrites it.
	 */
	public int praisecount = 0;
	/**
	 * Primitive ids stay 0 on the no-arg path, so 0 cannot be told apart from a value that was
	 * never set.
	 */
	public int id;
	public String user_headPhoto;
	public String user_name;
	public String purchase_country;
	public String create_time;
	public String commodityImgs;
	public int guideId;
	public String guideName;
	public String guide_headPhoto;
	public int is_friend;
	public float guideScore;
	public int orderCount;
	public String journey_start_city;
	public String journey_end_country;
	public String journey_start_date;
	public String journey_end_date;
	/**
	 * A String here, while the similar is_friend flag above is an int.
	 */
	public String has_praised;
	public int countryInfoId;
	public String country_flag;
	public String country_name;
	
	/**
	 * The parameter order differs from the field order: id comes first and content fourth, so
	 * callers must follow this list, not the declarations.
	 */
	public BiBangDailyVo(int id, String user_headPhoto, String user_name,
			String content, int praisecount, String purchase_country,
			String create_time, String commodityImgs, int guideId,
			String guideName, String guide_headPhoto, int is_friend,
			float guideScore, int orderCount, String journey_start_city,
			String journey_end_country, String journey_start_date,
			String journey_end_date, String has_praised, int countryInfoId,
			String country_flag, String country_name) {
		super();
		this.id = id;
		this.user_headPhoto = user_headPhoto;
		this.user_name = user_name;
		this.content = content;
		this.praisecount = praisecount;
		this.purchase_country = purchase_country;
		this.create_time = create_time;
		this.commodityImgs = commodityImgs;
		this.guideId = guideId;
		this.guideName = guideName;
		this.guide_headPhoto = guide_headPhoto;
		this.is_friend = is_friend;
		this.guideScore = guideScore;
		this.orderCount = orderCount;
		this.journey_start_city = journey_start_city;
		this.journey_end_country = journey_end_country;
		this.journey_start_date = journey_start_date;
		this.journey_end_date = journey_end_date;
		this.has_praised = has_praised;
		this.countryInfoId = countryInfoId;
		this.country_flag = country_flag;
		this.country_name = country_name;
	}

	public BiBangDailyVo() {
		super();
	}

}

/*
 * A Serializable holder for one item with a picture URL, link, title, type, flag and sort value.
 * Every field is a String, so default serialization covers the whole object.
 */
package com.talsanex.user.bean;

import java.io.Serializable;

public class Banner implements Serializable {

	public String id;
	public String flag;
	public String sort_num;
	public String ad_picture_url;
	public String ad_http_url;
	public String ad_title;
	public String adtype;
	
	
	
	
	
	
	/**
	 * Assigns the seven arguments in declaration order, with no checks.
	 */
	public Banner(String id, String flag, String sort_num,
			String ad_picture_url, String ad_http_url, String ad_title,
			String adtype) {
		super();
		this.id = id;
		this.flag = flag;
		this.sort_num = sort_num;
		this.ad_picture_url = ad_picture_url;
		this.ad_http_url = ad_http_url;
		this.ad_title = ad_title;
		this.adtype = adtype;
	}
	/**
	 * Leaves all seven fields null.
	 */
	public Banner() {
	}
}

/*
 * A data holder for one entry: its content, status, link URL, image URL, title and sort value, all
 * kept as public Strings with no parsing or checks.
 */
package com.talsanex.user.bean;

public class ActionCenter {

	public String id;
	public String content;
	public String status;
	public String ad_http_url;
	public String imgurl;
	public String title;
	public String sort_num;
	
	
	
	
	/**
	 * Copies each argument into the field of the same name; sort_num stays text, so comparing two
	 * values as Strings puts "10" before "9".
	 */
	public ActionCenter(String id, String content, String status,
			String ad_http_url, String imgurl, String title, String sort_num) {
		super();
		this.id = id;
		this.content = content;
		this.status = status;
		this.ad_http_url = ad_http_url;
		this.imgurl = imgurl;
		this.title = title;
		this.sort_num = sort_num;
	}




	/**
	 * Leaves every field null, so callers can fill the public fields one at a time.
	 */
	public ActionCenter() {
	}




}

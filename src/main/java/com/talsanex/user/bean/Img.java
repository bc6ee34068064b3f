/*
 * Holds one image row as public Strings: id, creation and update times, image URL and the
 * share_cricles_id it refers to.
 */
package com.talsanex.user.bean;

public class Img {

	public String id;
	public String update_time;
	public String create_time;
	public String img_url;
	public String share_cricles_id;
	
	
	
	
	public Img(String id, String update_time, String create_time,
			String img_url, String share_cricles_id) {
		super();
		this.id = id;
		this.update_time = update_time;
		this.create_time = create_time;
		this.img_url = img_url;
		this.share_cricles_id = share_cricles_id;
	}




	/**
	 * Leaves all five fields null.
	 */
	public Img() {
	}

}

/*
 * Holds one item with id, image, intro, icon URL, title and a liveZoneId, all as public Strings.
 */
package com.talsanex.user.bean;

public class Flower {

	public String id;
	public String liveZoneImg;
	public String intro;
	public String iconUrl;
	public String title;
	/**
	 * Stored as plain text; nothing here resolves it to another object.
	 */
	public String liveZoneId;
	
	
	
	public Flower(String id, String liveZoneImg, String intro, String iconUrl,
			String title, String liveZoneId) {
		super();
		this.id = id;
		this.liveZoneImg = liveZoneImg;
		this.intro = intro;
		this.iconUrl = iconUrl;
		this.title = title;
		this.liveZoneId = liveZoneId;
	}
	/**
	 * Leaves all six fields null.
	 */
	public Flower() {
	}

	
	
}

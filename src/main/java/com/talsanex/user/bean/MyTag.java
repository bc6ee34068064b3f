/*
 * A tag record of public String fields plus a boolean selected flag.
 */
package com.talsanex.user.bean;

public class MyTag {
	
	public String id;
	public String describe;
	public String tagname;
	public String userId;
	public String use_frequency;
	public String is_activity;
	public String sort_num;
	public String use_times;
	/**
	 * The only non-String field; it is false unless set, including after the no-arg constructor.
	 */
	public boolean selected;
	
	
	/**
	 * selected comes last; the eight Strings before it follow the declaration order.
	 */
	public MyTag(String id, String describe, String tagname, String userId,
			String use_frequency, String is_activity, String sort_num,
			String use_times, boolean selected) {
		super();
		this.id = id;
		this.describe = describe;
		this.tagname = tagname;
		this.userId = userId;
		this.use_frequency = use_frequency;
		this.is_activity = is_activity;
		this.sort_num = sort_num;
		this.use_times = use_times;
		this.selected = selected;
	}
	
	public MyTag() {
	}

}

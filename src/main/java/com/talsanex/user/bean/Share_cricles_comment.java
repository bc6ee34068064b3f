/*
 * A Serializable comment record: text, creation time and praise count, the commenter's id, name
 * and photo, and a replier's id, name and photo, all as Strings.
 */
package com.talsanex.user.bean;

import java.io.Serializable;

public class Share_cricles_comment implements Serializable{
	
	public String id;
	public String comment;
	public String userId;
	public String username;
	/**
	 * Must be read and written with exactly this spelling, which differs from replier_headPhoto
	 * below.
	 */
	public String user_headPohto;
	public String replierId;
	public String replier_name;
	public String replier_headPhoto;
	public String create_time;
	/**
	 * Text, so incrementing it needs parsing first.
	 */
	public String praiseNum;
	
	
	
	
	
	
	/**
	 * Assigns the ten arguments in declaration order; the user fields come before the replier
	 * fields.
	 */
	public Share_cricles_comment(String id, String comment, String userId,
			String username, String user_headPohto, String replierId,
			String replier_name, String replier_headPhoto,
			String create_time, String praiseNum) {
		super();
		this.id = id;
		this.comment = comment;
		this.userId = userId;
		this.username = username;
		this.user_headPohto = user_headPohto;
		this.replierId = replierId;
		this.replier_name = replier_name;
		this.replier_headPhoto = replier_headPhoto;
		this.create_time = create_time;
		this.praiseNum = praiseNum;
	}




	public Share_cricles_comment() {
	}

}

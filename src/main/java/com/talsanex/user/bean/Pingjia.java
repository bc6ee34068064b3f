/*
 * A Serializable record holding a guide's id, photo, name, score and score count, plus a user id,
 * order number and total amount, all as Strings.
 */
package com.talsanex.user.bean;

import java.io.Serializable;

public class Pingjia implements Serializable {
	
	public String guideId;
	public String head_photo;
	public String evaluate_score;
	public String scoreCount;
	public String userId;
	public String totalAmount;
	public String orderMainNo;
	public String real_name;
	
	
	/**
	 * Leaves all eight fields null.
	 */
	public Pingjia() {
	}


	/**
	 * Assigns positional arguments in declaration order; score and scoreCount stay text, so
	 * averaging needs parsing.
	 */
	public Pingjia(String guideId, String head_photo, String evaluate_score,
			String scoreCount, String userId, String totalAmount,
			String orderMainNo, String real_name) {
		super();
		this.guideId = guideId;
		this.head_photo = head_photo;
		this.evaluate_score = evaluate_score;
		this.scoreCount = scoreCount;
		this.userId = userId;
		this.totalAmount = totalAmount;
		this.orderMainNo = orderMainNo;
		this.real_name = real_name;
	}


}

/*
 * A Serializable record for one item. It combines a product listing (description, images, stock,
 * prices before and after discount, fee and tax flags), praise and comment counts with praiser
 * photos, a guide's profile (id, photo, name, score, fans, orders), location names and its
 * comments. Every field except comments is a String, so flags and counts such as isTaxIncluded and
 * stock are text.
 */
package com.talsanex.user.bean;

import java.io.Serializable;
import java.util.List;

public class PlayQuan implements Serializable {

	public String id;
	public String national_flag;
	public String describe;
	/**
	 * imgUrls and praiserHeadPhotos are each a single String, not a list.
	 */
	public String imgUrls;
	public String isFreeHelp;
	public String stock;
	public String remark;
	public String isExpressFeeIncluded;
	public String isTaxIncluded;
	/**
	 * Both prices are text, so a discount needs both parsed first; for example, "100" and "80"
	 * give 20.
	 */
	public String beforeDiscountPrice;
	public String afterDiscountPrice;
	public String praiseCount;
	public String commentCount;
	public String commodityId;
	public String praiserHeadPhotos;
	public String is_friend;
	/**
	 * Text only; nothing here counts it down.
	 */
	public String left_time;
	public String guide_headPhoto;
	public String guide_realName;
	public String guide_score;
	public String fans_number;
	public String order_number;
	public String continent_name;
	public String country_name;
	public String has_praised;
	public String guideId;
	public String xingDaoYou;
	/**
	 * Serializing a PlayQuan also writes this list, so the list's runtime class and its elements
	 * must be serializable; Share_cricles_comment is, but the list class is whatever the caller
	 * passed in.
	 */
	public List<Share_cricles_comment> comments;

	/**
	 * 27 positional Strings followed by the comments list, assigned in declaration order.
	 */
	public PlayQuan(String id, String national_flag, String describe,
			String imgUrls, String isFreeHelp, String stock, String remark,
			String isExpressFeeIncluded, String isTaxIncluded,
			String beforeDiscountPrice, String afterDiscountPrice,
			String praiseCount, String commentCount, String commodityId,
			String praiserHeadPhotos, String is_friend, String left_time,
			String guide_headPhoto, String guide_realName, String guide_score,
			String fans_number, String order_number, String continent_name,
			String country_name, String has_praised, String guideId,
			String xingDaoYou, List<Share_cricles_comment> comments) {
		super();
		this.id = id;
		this.national_flag = national_flag;
		this.describe = describe;
		this.imgUrls = imgUrls;
		this.isFreeHelp = isFreeHelp;
		this.stock = stock;
		this.remark = remark;
		this.isExpressFeeIncluded = isExpressFeeIncluded;
		this.isTaxIncluded = isTaxIncluded;
		this.beforeDiscountPrice = beforeDiscountPrice;
		this.afterDiscountPrice = afterDiscountPrice;
		this.praiseCount = praiseCount;
		this.commentCount = commentCount;
		this.commodityId = commodityId;
		this.praiserHeadPhotos = praiserHeadPhotos;
		this.is_friend = is_friend;
		this.left_time = left_time;
		this.guide_headPhoto = guide_headPhoto;
		this.guide_realName = guide_realName;
		this.guide_score = guide_score;
		this.fans_number = fans_number;
		this.order_number = order_number;
		this.continent_name = continent_name;
		this.country_name = country_name;
		this.has_praised = has_praised;
		this.guideId = guideId;
		this.xingDaoYou = xingDaoYou;
		this.comments = comments;
	}

	/**
	 * Leaves every field null, including comments.
	 */
	public PlayQuan() {
		super();
	}

}

/*
 * A guide profile whose fields are private behind getters and setters, unlike the public-field
 * beans beside it. Ids, flags and counts are ints, evaluate_score is a float, and the rest are
 * Strings. Both constructors run EntityBase's no-arg constructor first. The empty constructor
 * leaves ints at 0, the float at 0.0 and Strings null.
 */
package com.talsanex.user.bean;

public class Guide extends EntityBase {

	/**
	 * An int id, so the 0 left by the no-arg constructor cannot be told apart from a real id of 0.
	 */
	private int guideId;
	/**
	 * Stored as a raw int with no range check; is_online and is_friend work the same way.
	 */
	private int is_recommended;
	private String head_photo;
	private String real_name;
	/**
	 * Kept apart from scoreCount, and neither setter checks the other, so a score paired with a
	 * count of 0 is accepted.
	 */
	private float evaluate_score;
	private int scoreCount;
	private String start_time;
	private String end_time;
	private int is_online;
	private String start_city;
	private String end_country;
	private int is_friend;
	private String backgroundImage;
	private String userDefinedId;
	private String xingDaoYou;
	
	public String getUserDefinedId() {
		return userDefinedId;
	}

	public void setUserDefinedId(String userDefinedId) {
		this.userDefinedId = userDefinedId;
	}

	/**
	 * Fifteen positional arguments, from guideId first to xingDaoYou last, matching the
	 * declaration order.
	 */
	public Guide(int guideId, int is_recommended, String head_photo,
			String real_name, float evaluate_score, int scoreCount,
			String start_time, String end_time, int is_online,
			String start_city, String end_country, int is_friend,
			String backgroundImage, String userDefinedId, String xingDaoYou) {
		super();
		this.guideId = guideId;
		this.is_recommended = is_recommended;
		this.head_photo = head_photo;
		this.real_name = real_name;
		this.evaluate_score = evaluate_score;
		this.scoreCount = scoreCount;
		this.start_time = start_time;
		this.end_time = end_time;
		this.is_online = is_online;
		this.start_city = start_city;
		this.end_country = end_country;
		this.is_friend = is_friend;
		this.backgroundImage = backgroundImage;
		this.userDefinedId = userDefinedId;
		this.xingDaoYou = xingDaoYou;
	}

	public Guide() {
	}

	public String getXingDaoYou() {
		return xingDaoYou;
	}

	/**
	 * Stores the value as given; null is accepted.
	 */
	public void setXingDaoYou(String xingDaoYou) {
		this.xingDaoYou = xingDaoYou;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public int getGuideId() {
		return guideId;
	}

	public void setGuideId(int guideId) {
		this.guideId = guideId;
	}

	/**
	 * Under JavaBeans naming rules, this getter exposes a property called is_recommended, keeping
	 * the underscore.
	 */
	public int getIs_recommended() {
		return is_recommended;
	}

	public void setIs_recommended(int is_recommended) {
		this.is_recommended = is_recommended;
	}

	public String getHead_photo() {
		return head_photo;
	}

	public void setHead_photo(String head_photo) {
		this.head_photo = head_photo;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public float getEvaluate_score() {
		return evaluate_score;
	}

	/**
	 * Accepts any float, including negative values and NaN; nothing clamps it.
	 */
	public void setEvaluate_score(float evaluate_score) {
		this.evaluate_score = evaluate_score;
	}

	public int getScoreCount() {
		return scoreCount;
	}

	public void setScoreCount(int scoreCount) {
		this.scoreCount = scoreCount;
	}

	/**
	 * start_time and end_time are text; nothing in this class parses them or compares them.
	 */
	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public int getIs_online() {
		return is_online;
	}

	public void setIs_online(int is_online) {
		this.is_online = is_online;
	}

	public String getStart_city() {
		return start_city;
	}

	public void setStart_city(String start_city) {
		this.start_city = start_city;
	}

	public String getEnd_country() {
		return end_country;
	}

	public void setEnd_country(String end_country) {
		this.end_country = end_country;
	}

	/**
	 * Returns the raw int; this class gives its values no meaning.
	 */
	public int getIs_friend() {
		return is_friend;
	}

	public void setIs_friend(int is_friend) {
		this.is_friend = is_friend;
	}

}
